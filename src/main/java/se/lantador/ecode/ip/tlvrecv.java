package se.lantador.ecode.ip;

import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import se.lantador.BadResponseException;
import se.lantador.TodosCommon;

/**
 * This class is used to encapsulate the response headers and the return
 * parameters of a received message. The parsing is done in the constructor
 * that takes a byte array, or the fields are given directly using the
 * constructor that takes the parameters separately.
 * The parameters can be read as an array of ReturnParameters, or as a Map
 * from parameter name to value.
 */
public class tlvrecv {

    private static final String RCS_ID =
            "RCS_ID=$Id: tlvrecv.java 8223 2008-06-25 09:48:17Z devuser $";
    /**
     * -1 marks a header field that was not read from a message. Objects built by the field
     * constructor keep -1 in msg_length, protocol_ver_length and method_name_length.
     */
    private int msg_length = -1;
    private int returnCode = -1;
    private int protocol_ver_length = -1;
    private int protocolVersion = -1;
    private int method_name_length = -1;
    private int nr_return_params = -1;
    private char method;
    private String sessionID;
    private String auditID;
    private String serverIdentity;
    private String GIDType;
    private String additionalInfo;
    private int beginning_of_parameter_blocks = -1;
    private byte[] raw_msg = null;
    private ReturnParameter[] returnParameters;

    /**
     * Parses the byte array into the fields in the receiver class instance.
     */
    public tlvrecv(byte[] data) throws BadResponseException {
        // readHeader must run first. It sets raw_msg, nr_return_params and
        // beginning_of_parameter_blocks, which parseReturnParameters depends on.
        readHeader(data);
        returnParameters = parseReturnParameters();
    }

    /**
     * Creates a response from fields that are supplied directly instead of
     * being parsed from a received message.
     */
    public tlvrecv(
            String GIDType,
            String sessionID,
            String auditID,
            String additionalInfo,
            int returnCode,
            int protocolVersion,
            String serverIdentity,
            ReturnParameter[] returnParameters) {

        this.GIDType = GIDType;
        this.sessionID = sessionID;
        this.auditID = auditID;
        this.additionalInfo = additionalInfo;
        this.returnCode = returnCode;
        this.protocolVersion = protocolVersion;
        this.serverIdentity = serverIdentity;
        this.returnParameters = returnParameters;

        // A null array gives a count of 0, but getReturnParameters and getReturnParameterMap still
        // return null.
        if (returnParameters != null)
            this.nr_return_params = returnParameters.length;
        else
            this.nr_return_params = 0;
    }

    /**
     * Prints debug info on the object.
     *
     * @param ps where to print the debug info
     */
    void printInfo(PrintStream ps) {
        ps.println("msgLength = " + msg_length);
        ps.println("returnCode = " + returnCode);
        ps.println("protocolVerLength = " + protocol_ver_length);
        ps.println("protocolVersion = " + protocolVersion);
        ps.println("methodNameLength = " + method_name_length);
        ps.println("nrReturnParams = " + nr_return_params);
        ps.println("method = " + method);
        ps.println("SessionID = " + sessionID);
        ps.println("AuditID = " + auditID);
        ps.println("ServerVersion = " + serverIdentity);
        ps.println("GIDType = " + GIDType);
        ps.println("AdditionalInfo = " + additionalInfo);
    }

    /**
     * read header and forward index to parameter blocks.
     */
    private void readHeader(byte[] data) throws BadResponseException {
        this.raw_msg = data;
        // The fixed header spans bytes 0-99, with the parameter count in bytes 98-99, so a shorter
        // buffer cannot hold a full header.
        if (data.length < eCode3Defines.VERIFYSERVER_MIN_HEADER_SIZE) {
            throw new BadResponseException("Message length error, " +
                    "received size was: " + data.length);
        }

        // Each read passes the last byte of the field as its end index, so the offset then
        // advances by end - start + 1.
        int ofs = 0; //local offset var

        // ............. some length data incl the actual protocol

        this.msg_length = TodosCommon.arrayDataToInt(data, ofs, ofs + 3);
        ofs += 4;
        // The claimed length must equal the buffer size exactly, so trailing or missing bytes are
        // rejected here.
        if (this.msg_length != data.length)
            throw new BadResponseException("Message length error, " +
                    "claimed size mis-matched actual. Data length was:" +
                    data.length + " while msg claimed: " + this.msg_length);

        this.returnCode = TodosCommon.arrayDataToInt(data, ofs, ofs + 1);
        ofs += 2;
        this.protocol_ver_length = TodosCommon.arrayDataToInt(data, ofs, ofs + 3);
        ofs += 4;
        // Only one version byte is read, at offset 10, whatever protocol_ver_length says.
        this.protocolVersion = TodosCommon.arrayDataToInt(data, ofs, ofs);
        ofs++;
        this.method_name_length = TodosCommon.arrayDataToInt(data, ofs, ofs + 3);
        ofs += 4;
        this.method = (char) data[ofs++];

        // Datastring format: type ID, 4 bytes length, then the content
        ofs++; //skips the type ID
        // The 4-byte length of each datastring is skipped. Contents are read at the fixed sizes 6,
        // 40, 6, 3 and 2, whatever length the message declares.
        ofs += 4;
        this.sessionID = TodosCommon.arrayDataToString(data, ofs, ofs + 5);
        ofs += 6;

        // Datastring format
        ofs++; //skips the type ID
        ofs += 4;
        this.auditID = TodosCommon.arrayDataToString(data, ofs, ofs + 39);
        ofs += 40;

        // Datastring format
        ofs++; //skips the type ID
        ofs += 4;
        this.serverIdentity = TodosCommon.arrayDataToString(data, ofs, ofs + 5);
        ofs += 6;

        // Datastring format
        ofs++; //skips the type ID
        ofs += 4;
        this.GIDType = TodosCommon.arrayDataToString(data, ofs, ofs + 2);
        ofs += 3;

        // Datastring format
        ofs++; //skips the type ID
        ofs += 4;
        this.additionalInfo = TodosCommon.arrayDataToString(data, ofs, ofs + 1);
        ofs += 2;


        this.nr_return_params = TodosCommon.arrayDataToInt(data, ofs, ofs + 1);
        // Content offsets are sessionID 21-26, auditID 32-71, serverIdentity 77-82, GIDType 88-90
        // and additionalInfo 96-97, with the count at 98-99, so parameter blocks start at byte
        // 100.
        this.beginning_of_parameter_blocks = ofs + 2;

        // This check comes last, so a wrong version is only reported for a message that has
        // already passed both length checks.
        if (this.protocolVersion != ProtocolConstants.VERIFYCLIENT_PROTOCOL_VERSION)
            throw new BadResponseException("Server protocol version differs from client (" + this.protocolVersion + " != " + ProtocolConstants.VERIFYCLIENT_PROTOCOL_VERSION + ")");
    }

    /**
     * @return GIDType length 3
     */
    public String getGIDType() {
        return this.GIDType;
    }

    /**
     * @return sessionID length 6
     */
    public String getSessionID() {
        return this.sessionID;
    }

    /**
     * @return auditID length 40
     */
    public String getAuditID() {
        return this.auditID;
    }

    /**
     * @return additionalInfo length 2
     */
    public String getAdditionalInfo() {
        return this.additionalInfo;
    }

    /**
     * @return returnCode length 2
     */
    public int getReturnCode() {
        return this.returnCode;
    }

    /**
     * @return the number of parameters that belong to this object.
     */
    public int getNrReturnParameters() {
        return this.nr_return_params;
    }

    /**
     * @return the protocol version number of the protocol used for the
     * return parameters.
     */
    public int getProtocolVersion() {
        return this.protocolVersion;
    }

    /**
     * @return serverIdentity length 6
     */
    public String getServerIdentity() {
        return this.serverIdentity;
    }

    /**
     * @return a copy of the array of ReturnParameters, or null if there
     * are none.
     */
    public ReturnParameter[] getReturnParameters() {
        // Only the array is copied; the ReturnParameter objects are shared with this instance.
        if (this.returnParameters == null)
            return null;
        ReturnParameter[] newReturnParameters =
                new ReturnParameter[this.returnParameters.length];
        System.arraycopy(this.returnParameters, 0,
                newReturnParameters, 0,
                this.returnParameters.length);
        return newReturnParameters;
    }

    /**
     * Returns a map of String (key) -> String (value) pairs where the key is
     * the name of the return parameter (or "Unnamed_" and its index if it has
     * no name) and the value is the value of the return parameter.
     */
    public Map getReturnParameterMap() {
        if (this.returnParameters == null) {
            return null;
        }
        // A later parameter with the same name overwrites an earlier one, so the map can hold
        // fewer entries than getNrReturnParameters reports.
        Map map = new HashMap(this.returnParameters.length);

        for (int i = 0; i < this.returnParameters.length; i++) {
            try {
                if ((returnParameters[i].getName() == null) ||
                        returnParameters[i].getName().length() == 0) {
                    // Unnamed keys use the position in the array, so the third parameter becomes
                    // Unnamed_2.
                    map.put("Unnamed_" + i,
                            new String(returnParameters[i].getValue(), "ISO-8859-1"));
                } else {
                    map.put(returnParameters[i].getName(),
                            new String(returnParameters[i].getValue(), "ISO-8859-1"));
                }
            } catch (UnsupportedEncodingException ex) {
                // Every Java platform must support ISO-8859-1, so this is not expected to run. If
                // it did, that entry would be left out of the map.
                ex.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Parses the parameter blocks that follow the header.
     */
    private ReturnParameter[] parseReturnParameters() throws BadResponseException {

        // The array is sized from the header count, and the check after the loop makes sure every
        // slot gets filled.
        ReturnParameter[] localReturnParameters = new ReturnParameter[this.nr_return_params];

        if (null == raw_msg)
            throw new BadResponseException(
                    "No header read, the message has not been initialized");

        int paramOffset = this.beginning_of_parameter_blocks;
        int paramCounter = 0;
        int paramPartLen;
        // The blocks must fill the message exactly. The length checks keep paramOffset at or below
        // raw_msg.length, so the loop stops at the end of the buffer.
        while (paramOffset < raw_msg.length) {

            // This runs before each block is parsed, so a count of 0 followed by any bytes after
            // the header fails here.
            if (paramCounter >= this.nr_return_params)
                throw new BadResponseException("More parameters than claimed");

            // Parameter type must be one of type 1 (single value) or type 2
            // (name+value).
            int paramType = TodosCommon.arrayDataToInt(raw_msg, paramOffset, paramOffset);
            // Block layout: 1 type byte, then for type 2 a 4-byte name length and the name, then a
            // 4-byte value length and the value. For example, a type 2 parameter named "id" with a
            // 3-byte value takes 1+4+2+4+3 = 14 bytes.
            if ((paramType != 1) &&
                    (paramType != 2)) {
                throw new BadResponseException("Parameter type " + paramType +
                        " is not supported by client");
            }
            paramOffset++;

            // Type 1 parameters keep a null name.
            String paramName = null;
            if (paramType > 1) {
                // Parameter name length (=0 if it has no name)
                if ((paramOffset + 4) > raw_msg.length)
                    throw new BadResponseException("Parameter name length field would exceed message size");
                int paramNameLen =
                        TodosCommon.arrayDataToInt(raw_msg,
                                paramOffset,
                                paramOffset + 3);
                if (paramNameLen < 0)
                    throw new BadResponseException("Claimed parameter name length was < 0");
                // The 4 covers the length field itself, which has not been skipped yet.
                if ((paramOffset + 4 + paramNameLen) > raw_msg.length)
                    throw new BadResponseException("Claimed parameter name length (" + paramNameLen +
                            ") would exceed message size");
                paramOffset += 4;

                // Get parameter name
                try {
                    paramName = new String(raw_msg, paramOffset, paramNameLen, "ISO-8859-1");
                } catch (UnsupportedEncodingException ex) {
                    // Could not convert string...
                    paramName = "<Could not convert name to string>";
                }
                paramOffset += paramNameLen;
            }

            // Get parameter data length
            if ((paramOffset + 4) > raw_msg.length)
                throw new BadResponseException("Parameter length field would exceed message size");
            paramPartLen = TodosCommon.arrayDataToInt(raw_msg, paramOffset, paramOffset + 3);
            if (paramPartLen < 0)
                throw new BadResponseException("Claimed parameter length was < 0");
            if ((paramOffset + 4 + paramPartLen) > raw_msg.length)
                throw new BadResponseException("Claimed parameter length (" + paramPartLen +
                        ") would exceed message size");
            paramOffset += 4;

            // Get parameter data
            byte[] b = new byte[paramPartLen];
            // The value is copied out, so the ReturnParameter does not share raw_msg.
            System.arraycopy(raw_msg, paramOffset, b, 0, paramPartLen);

            // Create the return parameter object:
            localReturnParameters[paramCounter++] =
                    new ReturnParameter(paramType, paramName, b);

            // Step to the next return parameter structure:
            paramOffset += paramPartLen;
        }

        // Check that we found the number of parameters that were claimed:
        if (paramCounter != this.nr_return_params) {
            // This is reached when the bytes run out before the claimed count, including a
            // 100-byte message that claims any parameters.
            throw new BadResponseException("Claimed number of parameters were " +
                    "never found, claimed " + this.nr_return_params +
                    " found " + paramCounter);
        }

        return localReturnParameters;
    }

    /**
     * @return The raw data of the received message, or null if the object
     * was not created from a received message.
     */
    public byte[] getRawMsg() {
        // Returns the same array that was passed to the constructor, not a copy.
        return this.raw_msg;
    }
}
