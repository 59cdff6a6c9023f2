package se.lantador.ecode.ip;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import se.lantador.BadResponseException;
import se.lantador.ConnectionPool;
import se.lantador.Filter;
import se.lantador.FilterException;
import se.lantador.MessageBuilderException;
import se.lantador.SSLServerConnection;
import se.lantador.SocketErrorException;
import se.lantador.util.EmptyStringTokenizer;

/**
 * Class VerifyClient implements an easy TCP/IP interface to the VerifyServer application.
 * Usage: First instantiate a VerifyClient object and then call one
 * of the supplied methods. For most methods a return code is returned. For methods
 * that return some value, the value is returned through an output object in the
 * parameter list. After each method call, the received tlvrecv message
 * is available through method getReceivedMessage().
 *
 * @see ConnectionPool
 * @see MessageBuilder
 * @see tlvrecv
 */
public class VerifyClient
{

    final static private String RCS_ID = "RCS_ID=$Id: VerifyClient.java 8243 2008-06-26 17:04:27Z devuser $";

    /**
     * CURRENT (STATE_CURRENT, 0). Current cards.
     */
    public static final int STATE_CURRENT = 0;

    /**
     * FUTURE (STATE_FUTURE, 1). Future cards (not yet activated).
     */
    public static final int STATE_FUTURE = 1;

    /**
     * HISTORY (STATE_HISTORY, 2). Historical cards (deleted).
     */
    public static final int STATE_HISTORY = 2;

    /**
     * Supplies the connection for every request. It is fixed at construction and shared by all
     * calls on this instance.
     */
    ConnectionPool connectionPool;
    /**
     * Both constructors overwrite this initial value.
     */
    private int nrTries = 1;
    /**
     * Size of the fresh receive buffer made for each request in doMethod.
     */
    private int receiveBufferSize = 2000;
    /**
     * Replaced after each completed request and read by the parsing methods right after doMethod.
     * One call's results are valid only until the next call, so calls on one instance should not
     * overlap.
     */
    protected tlvrecv tlvrcv;
    /**
     * Holds the message of the latest request, set before its connection is taken.
     */
    protected byte[] tlvsend;

    /**
     * Constructor with a single SSLServerConnection object.
     *
     * @param sslsc   ssl socket
     * @param nrTries number of send attempts
     */
    public VerifyClient(SSLServerConnection sslsc, int nrTries)
    {
        // Wraps the connection so that every request takes the same pool path; getConnection
        // recognises this wrapper.
        this(new SinglePool(sslsc), nrTries);
    }

    /**
     * A pool of exactly one connection. get always hands out the same object whether or not an
     * earlier get was put back, so it gives no exclusive use between threads.
     */
    static class SinglePool implements ConnectionPool
    {
        SSLServerConnection sslsc;

        public SinglePool(SSLServerConnection sslsc)
        {
            this.sslsc = sslsc;
        }

        public SSLServerConnection get()
        {
            return sslsc;
        }

        /**
         * Nothing to do: the only connection never leaves the pool, and the argument is not
         * compared with it.
         */
        public void put(SSLServerConnection sslsc)
        {
        }

        public void closeAll() throws IOException
        {
            // Closes the wrapped connection itself. The pool keeps handing out that same object
            // afterwards.
            sslsc.closeConnection();
        }
    }

    /**
     * Constructor with a connection pool.
     *
     * @param connectionPool to use
     * @param nrTries        number of send attempts
     */
    public VerifyClient(ConnectionPool connectionPool, int nrTries)
    {
        // Stored as given without a null check. A null pool fails only at the first request or
        // close.
        this.connectionPool = connectionPool;
        // Used unchanged by every request as the number of send attempts.
        this.nrTries = nrTries;
    }

    /**
     * Sends a VerifyPassword message and returns a return code.
     * This method is used to verify a One Time Password and a static password.
     * UserIssuer can be set to "0" when there is only one single issuer defined.
     * In that case only the UserID has to be entered to identify the user.
     *
     * @param userIssuer UserIssuer (up to 24 chars)
     * @param userID     UserID (up to 24 chars)
     * @param pwd        Concatenation of the user static password (up to 24 chars) + One Time Password (up to 10 chars).
     * @param sessionID  sessionID (up to 16 chars)
     * @param auditID    AuditID (up to 80 chars)
     * @return the return code
     */
    public int verifyPassword(String userIssuer, String userID, String pwd, String sessionID, String auditID) throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {

        // The message is built before doMethod runs. An exception from the builder sends nothing
        // and leaves tlvrcv and tlvsend from the previous call.
        byte[] sndMsg = MessageBuilder.verifyPassword(userIssuer, userID, pwd, sessionID, auditID);
        // The return code is not checked here. successful() separates success (0-9) from failure.
        return doMethod(sndMsg);
    }

    /**
     * Sends a VerifyCode message and returns a return code.
     * This method is used to verify a One Time Password code with the
     * same return codes as verifyPassword method above.
     * UserIssuer can be set to "0" when there is only one single issuer defined.
     * In that case only the UserID has to be entered to identify the user.
     *
     * @param userIssuer UserIssuer (up to 24 chars)
     * @param userID     UserID (up to 24 chars)
     * @param otp        One Time Password (up to 10 chars)
     * @param sessionID  SessionID (up to 16 chars)
     * @param auditID    AuditID (up to 80 chars)
     * @return the return code
     */
    public int verifyCode(String userIssuer, String userID, String otp, String sessionID, String auditID) throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {

        byte[] sndMsg = MessageBuilder.verifyCode(userIssuer, userID, otp, sessionID, auditID);
        // Same flow as verifyPassword: build, send once, return the raw code.
        return doMethod(sndMsg);
    }

    /**
     * Sends a VerifySignature message and returns a return code.
     * This method is used to verify a signature.
     * UserIssuer can be set to "0" when there is only one single issuer defined.
     * In that case only the UserID has to be entered to identify the user.
     *
     * @param userIssuer UserIssuer (up to 24 chars)
     * @param userID     UserID (up to 24 chars)
     * @param signature  Signature (up to 10 chars)
     * @param hash       Hash (length depending on GID Version)
     * @param sessionID  SessionID (up to 16 chars)
     * @param auditID    AuditID (up to 80 chars)
     * @return the return code
     */
    public int verifySignature(String userIssuer, String userID, String signature, String hash, String sessionID, String auditID) throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {

        byte[] sndMsg = MessageBuilder.verifySignature(userIssuer, userID, signature, hash, sessionID, auditID);
        return doMethod(sndMsg);
    }

    /**
     * Sends a SuperVerifyCode message and returns a return code.
     * This method is used to verify three One Time Password codes.
     * UserIssuer can be set to "0" when there is only one single issuer defined.
     * In that case only the UserID has to be entered to identify the user.
     *
     * @param userIssuer UserIssuer (up to 24 chars)
     * @param userID     UserID (up to 24 chars)
     * @param otp1       One Time Password (up to 10 chars)
     * @param otp2       One Time Password (up to 10 chars)
     * @param otp3       One Time Password (up to 10 chars)
     * @param sessionID  SessionID (up to 16 chars)
     * @param auditID    AuditID (up to 80 chars)
     * @return the return code
     */
    public int superVerifyCode(String userIssuer, String userID, String otp1, String otp2, String otp3, String sessionID, String auditID) throws MessageBuilderException, FilterException,
            BadResponseException, SocketErrorException
    {

        // All three codes travel in one message, so one request and one return code cover them
        // together.
        byte[] sndMsg = MessageBuilder.superVerifyCode(userIssuer, userID, otp1, otp2, otp3, sessionID, auditID);
        return doMethod(sndMsg);
    }


    /**
     * Sends a VerifyTransaction message and returns a return code.
     * Message used to verify a transaction. UserIssuer can be set to "0" when there is only one single issuer defined.
     * In that case only the UserID has to be entered to identify the user.
     *
     * @param userIssuer UserIssuer (up to 24 chars)
     * @param userID     UserID (up to 24 chars)
     * @param cardNumber Last 4 digits of Card number
     * @param expireDate expireDate in format YYYYMMDD
     * @param signature  Signature as a numeric string (1-10 digits). Can look like: "1234567890".
     * @param hash       Hash function whose size depends on size of previously sent seed and used GID version.
     *                   Can look like: "254A90639D5D5028813A4BA234FA862CB28C9C93AE75393737BAF39433FB8D50".
     * @param amount     Amount
     * @param currency   Currency
     * @param tdsParts   Additional transaction specific parameters, each part can be maximum 40 chars
     * @param sessionID  SessionID (up to 16 chars)
     * @param auditID    AuditID (up to 80 chars)
     * @return the return code
     */
    public int verifyTransaction(String userIssuer, String userID, String cardNumber, String expireDate, String signature,
                                 String hash, String amount, String currency, String[] tdsParts, String sessionID, String auditID) throws MessageBuilderException,
            FilterException, BadResponseException, SocketErrorException
    {

        byte[] sndMsg = MessageBuilder.verifyTransaction(userIssuer, userID, cardNumber, expireDate, signature, hash,
                amount, currency, tdsParts, sessionID, auditID);

        return doMethod(sndMsg);
    }

    /**
     * Sends a VerifyTransactionSpec message and returns a return code.
     * Message used to verify a transaction. UserIssuer can be set to "0" when there is only one single issuer defined.
     * In that case only the UserID has to be entered to identify the user.
     *
     * @param userIssuer UserIssuer (up to 24 chars)
     * @param userID     UserID (up to 24 chars)
     * @param cardNumber Card number (up to 24 chars)
     * @param expireDate expireDate in format YYYYMMDD
     * @param signature  Signature (up to 10 chars)
     * @param data       Input data specified as follows: TSD indicator (2 digits) + ESDBuffer
     * @param sessionID  SessionID (up to 16 chars)
     * @param auditID    AuditID (up to 80 chars)
     * @return the return code
     */
    public int verifyTransactionSpec(String userIssuer, String userID, String cardNumber, String expireDate, String signature, String data, String sessionID, String auditID)
            throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {

        byte[] sndMsg = MessageBuilder.verifyTransactionSpec(userIssuer, userID, cardNumber, expireDate, signature, data,
                sessionID, auditID);

        return doMethod(sndMsg);
    }

    /**
     * Sends a VerifyCAP message and returns a return code.
     * Message used to verify a CAP transaction. UserIssuer can be set to "0" when there is
     * only one single issuer defined. In that case only the UserID has to be entered to identify the user.
     *
     * @param userIssuer UserIssuer (up to 24 chars)
     * @param userID     UserID (up to 24 chars)
     * @param cardNumber Card number (up to 24 chars)
     * @param expireDate expireDate in format YYYYMMDD
     * @param signature  Signature (up to 10 chars)
     * @param hash       Hash function whose size depends on size of previously sent seed and used GID version.
     * @param amount     Amount
     * @param currency   Currency
     * @param tdsParts   Additional transaction specific parameters, each part can be maximum 40 chars
     * @param sessionID  SessionID (up to 16 chars)
     * @param auditID    AuditID (up to 80 chars)
     * @return the return code
     */
    public int verifyCAP(String userIssuer, String userID, String cardNumber, String expireDate, String signature,
                         String hash, String amount, String currency, String[] tdsParts, String sessionID, String auditID)
            throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {

        byte[] sndMsg = MessageBuilder.verifyCAP(userIssuer, userID, cardNumber, expireDate, signature, hash, amount,
                currency, tdsParts, sessionID, auditID);
        return doMethod(sndMsg);
    }

    /**
     * Sends a VerifyCAPSpec message and returns a return code.
     * Message used to verify a transaction. UserIssuer can be set to "0" when there is only one single issuer defined.
     * In that case only the UserID has to be entered to identify the user.
     *
     * @param userIssuer UserIssuer (up to 24 chars)
     * @param userID     UserID (up to 24 chars)
     * @param cardNumber Card number (up to 24 chars)
     * @param expireDate expireDate in format YYYYMMDD
     * @param signature  Signature (up to 10 chars)
     * @param signData   Input data specified as follows: TSD indicator (2 digits) + ESDBuffer
     * @param sessionID  SessionID (up to 16 chars)
     * @param auditID    AuditID (up to 80 chars)
     * @return the return code
     */
    public int verifyCAPSpec(String userIssuer, String userID, String cardNumber, String expireDate, String signature,
                             String signData, String sessionID, String auditID) throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {

        byte[] sndMsg = MessageBuilder.verifyCAPSpec(userIssuer, userID, cardNumber, expireDate, signature, signData,
                sessionID, auditID);
        return doMethod(sndMsg);
    }

    /**
     * Sends a GetCodePrefix message and returns a return code.
     * Gets the ATC/Sequence number to give to the user. UserIssuer can be set to "0" when there is only one single issuer defined.
     * In that case only the UserID has to be entered to identify the user.
     *
     * @param userIssuer  userIssuer (up to 24 chars)
     * @param userID      userID (up to 24 chars)
     * @param seqNbrInfo  Additional info on format <NbrUnlockCodes>:<TimeDiff> to request a sequence number that depends on time difference.
     *                    A zero-length string uses default values, with no difference check.
     * @param sessionID   sessionID (up to 16 chars)
     * @param auditID     AuditID (up to 80 chars)
     * @return the return code
     */
    public int getCodePrefix(String userIssuer, String userID, String seqNbrInfo, String sessionID, String auditID)
            throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {
        // ActivateFirst relies on this call; without it the server answers 34, "No GetCodePrefix
        // has been performed".
        byte[] sndMsg = MessageBuilder.getCodePrefix(userIssuer, userID, seqNbrInfo, sessionID, auditID);
        return doMethod(sndMsg);
    }


    /**
     * Sends a VerifySignatureLarge message and returns a return code.
     * Message used to verify a signature when using a long hash (batch of 5 hash = 40 digits). UserIssuer can be set to "0" when there is only one single issuer defined.
     * In that case only the UserID has to be entered to identify the user.
     *
     * @param userIssuer UserIssuer (up to 24 chars)
     * @param userID     UserID (up to 24 chars)
     * @param signature  Signature (up to 10 chars)
     * @param hash1      Hash
     * @param hash2      Hash
     * @param hash3      Hash
     * @param hash4      Hash
     * @param hash5      Hash
     * @param sessionID  SessionID (up to 16 chars)
     * @param auditID    AuditID (up to 80 chars)
     * @return the return code
     */
    public int verifySignatureLarge(String userIssuer, String userID, String signature, String hash1, String hash2, String hash3, String hash4,
                                    String hash5, String sessionID, String auditID) throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {

        byte[] sndMsg = MessageBuilder.verifySignatureLarge(userIssuer, userID, signature, hash1, hash2, hash3, hash4,
                hash5, sessionID, auditID);
        return doMethod(sndMsg);
    }

    /**
     * See verifySignatureLarge( issuer,  userID,  signature,  hash1, hash2, hash3,hash4, hash5, sessionID,  auditID)
     * <p>
     * As instead a string of 8 to 40 ascii hex digits represents the five hashes in one single hash
     *
     * @param userIssuer
     * @param userID
     * @param signature
     * @param longhash
     * @param sessionID
     * @param auditID
     * @return returncode
     * @throws MessageBuilderException
     * @throws FilterException
     * @throws BadResponseException
     * @throws SocketErrorException
     */
    public int verifySignatureLarge(String userIssuer, String userID, String signature, String longhash, String sessionID, String auditID)
            throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {
        // check that the hashes are all hex ascii
        Filter.checkString("Hash", longhash, 8, 40, eCode3Defines.HEX_DIGITS);
        // and cut them into 5 pieces
        String[] hashes = new String[5];
        // Cuts longhash into 8-character pieces from the left, and the last piece may be shorter.
        // A 20-character hash gives pieces 0-8, 8-16 and 16-20, and hashes[3] and hashes[4] stay
        // null. The array has five slots, so the string must not exceed 40 characters; the check
        // above is given 40 as its upper bound.
        for (int i = 0; i < longhash.length(); i += 8)
        {
            // The end index is clamped to the string length so that a final piece shorter than 8
            // characters does not run past the end.
            hashes[i / 8] = longhash.substring(i, i + 8 > longhash.length() ? longhash.length() : i + 8);
        }

        // Slots that no piece reached are passed to the builder as null.
        byte[] sndMsg = MessageBuilder.verifySignatureLarge(userIssuer, userID, signature, hashes[0], hashes[1],
                hashes[2], hashes[3], hashes[4], sessionID, auditID);
        return doMethod(sndMsg);
    }

    /**
     * Sends a VerifyMatrixCode message and returns a return code.
     * Message used to verify a MatrixCode. UserIssuer can be set to "0" when there is only one single issuer defined.
     * In that case only the UserID has to be entered to identify the user.
     *
     * @param userIssuer UserIssuer (up to 24 chars)
     * @param userID     UserID (up to 24 chars)
     * @param code       Code (up to 10 chars)
     * @param coords     Coords (up to 10 chars)
     * @param sessionID  SessionID (up to 16 chars)
     * @param auditID    AuditID (up to 80 chars)
     * @return the return code
     */
    public int verifyMatrixCode(String userIssuer, String userID, String code, String coords, String sessionID, String auditID) throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {

        byte[] sndMsg = MessageBuilder.verifyMatrixCode(userIssuer, userID, code, coords, sessionID, auditID);
        return doMethod(sndMsg);
    }

    /**
     * Sends a VerifyOperator message and returns a return code.
     * Message used to verify an Operator.
     *
     * @param operatorIssuer OperatorIssuer (up to 24 chars)
     * @param operatorID     OperatorID (up to 24 chars)
     * @param operatorOTP    One Time Password (up to 10 chars)
     * @param sessionID      sessionID (up to 16 chars)
     * @param auditID        auditID (up to 80 chars)
     * @return the return code
     */
    public int verifyOperator(String operatorIssuer, String operatorID, String operatorOTP, String sessionID, String auditID)
            throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {
        byte[] sndMsg = MessageBuilder.verifyOperator(operatorIssuer, operatorID, operatorOTP, sessionID, auditID);
        return doMethod(sndMsg);
    }

    /**
     * Sends a SendSMS message and returns a return code.
     * Message used to send an SMS.
     *
     * @param userIssuer      userIssuer (up to 24 chars)
     * @param userID          userID (up to 24 chars)
     * @param gidVersion      gidVersion (2 chars), "" == default
     * @param signData        signData (up to 10 chars) used for signature in context to SMS.
     * @param timeLimit       timeLimit (4 digits, in minutes) used by the server to consider the SMS valid with respect to timeLimit.
     *                        0 = non expiring.
     * @param phoneNumber     phoneNumber (up to 20 chars)
     * @param smsText         SMS text (up to 256 chars)
     * @param smsTextOTPPos   Positions in the SMS text where the OTP should be placed (up to 7 chars, e.g "11,22")
     * @param smsTextSACPos   Positions in the SMS text where the signature should be placed (up to 7 chars, e.g "53,66,78")
     * @param smsTemplateID   smsTemplateID (1-4 chars), "" == default template
     * @param sessionID       sessionID (up to 16 chars)
     * @param auditID         auditID (up to 80 chars)
     * @return the return code
     */
    public int sendSMS(String userIssuer, String userID, String gidVersion, String signData, String timeLimit,
                       String phoneNumber, String smsText, String smsTextOTPPos, String smsTextSACPos, String smsTemplateID, String sessionID, String auditID)
            throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {

        byte[] sndMsg = MessageBuilder.sendSMS(userIssuer, userID, gidVersion, signData, timeLimit, phoneNumber,
                smsText, smsTextOTPPos, smsTextSACPos, smsTemplateID, sessionID, auditID);
        return doMethod(sndMsg);
    }

    /**
     * Builds and sends a RetrieveOTP message and returns the raw return code. Any value sent back
     * is read from getReceivedMessage().
     */
    public int retrieveOTP(String userIssuer, String userID, String gidVersion, String signData, String timeLimit, String sessionID, String auditID)
            throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {

        byte[] sndMsg = MessageBuilder.retrieveOTP(userIssuer, userID, gidVersion, signData, timeLimit, sessionID, auditID);
        return doMethod(sndMsg);
    }

    /**
     * Builds and sends a RetrieveEncryptedOTP message and returns the raw return code. Any value
     * sent back is read from getReceivedMessage().
     */
    public int retrieveEncryptedOTP(String userIssuer, String userID, String signData, String response, String timeLimit, String atc, String sessionID, String auditID)
            throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {

        byte[] sndMsg = MessageBuilder.retrieveEncryptedOTP(userIssuer, userID, signData, response, timeLimit, atc, sessionID, auditID);
        return doMethod(sndMsg);
    }


    /**
     * This class represents a single card, generator pair entry. Only the getXX() reader methods can be used,
     * the class does not provide any public constructor(s) nor any writer methods.
     *
     * @see DeviceList
     */
    public static final class DeviceEntry
    {
        /**
         * Filled only by getUserDevices, which as the enclosing class writes these private fields
         * directly.
         */
        private String cardNumber;
        private String expireDate;
        private String gidVersion;
        private String gidType;
        private String detainedUntil;
        private boolean isLocked;
        private int faultyConsecutiveLogins;
        private boolean isWrapped;
        private boolean isTooManyUnlocks;
        private boolean isCardLocked;
        private boolean isCardExpired;
        private int otpsLeft;

        /**
         * Private, so only VerifyClient creates entries.
         */
        private DeviceEntry()
        {
        }

        public String getCardNumber()
        {
            return cardNumber;
        }

        public String getExpireDate()
        {
            return expireDate;
        }

        public String getGidVersion()
        {
            return gidVersion;
        }

        public String getGidType()
        {
            return gidType;
        }

        public String getDetainedUntil()
        {
            return detainedUntil;
        }

        public boolean isLocked()
        {
            return isLocked;
        }

        public int getFaultyConsecutiveLogins()
        {
            return faultyConsecutiveLogins;
        }

        public boolean isWrapped()
        {
            return isWrapped;
        }

        public boolean isTooManyUnlocks()
        {
            return isTooManyUnlocks;
        }

        public boolean isCardLocked()
        {
            return isCardLocked;
        }

        public boolean isCardExpired()
        {
            return isCardExpired;
        }

        public int getOTPsLeft()
        {
            return otpsLeft;
        }
    }

    /**
     * This class represents a complete list of <code>DeviceEntry</code>.
     *
     * @see DeviceEntry
     */
    public static final class DeviceList
    {
        /**
         * Written only by getUserDevices. A new list has entries null until its first fill.
         */
        private boolean isNotAllEntries;
        private DeviceEntry[] entries;

        public boolean isNotAllEntries()
        {
            return isNotAllEntries;
        }

        public DeviceEntry[] getEntries()
        {
            return entries;
        }

        /**
         * Throws ArrayIndexOutOfBoundsException for idx outside 0..length-1, and
         * NullPointerException before the first fill.
         */
        public DeviceEntry getEntry(int idx)
        {
            return entries[idx];
        }
    }

    /**
     * <p>Method for getting a list of generators linked to a user.
     * Message used to fetch all generator information associated with a specified user.
     * UserIssuer can be set to "0" when there is only one single issuer defined. In that case only
     * the UserID has to be entered to identify the user.
     * </p>
     *
     * @param userIssuer UserIssuer (up to 24 chars)
     * @param userID     UserID (up to 24 chars)
     * @param sessionID  SessionID (up to 16 chars)
     * @param auditID    AuditID (up to 80 chars)
     * @param deviceList Output <code>DeviceList</code> object.
     * @return the return code
     * @see DeviceList
     * @see DeviceEntry
     */
    public int getUserDevices(String userIssuer, String userID, String sessionID, String auditID, DeviceList deviceList) throws MessageBuilderException, FilterException, BadResponseException,
            SocketErrorException
    {

        // Both fields are cleared before the request, so nothing from an earlier call survives. If
        // the request throws, entries stays null. A failure code sets it to an empty array.
        deviceList.isNotAllEntries = false;
        deviceList.entries = null;

        byte[] sndMsg = MessageBuilder.getUserDevices(userIssuer, userID, sessionID, auditID);
        int result = doMethod(sndMsg);
        // Codes 0-9 count as success (see successful). Any other code yields no entries.
        if (!successful(result))
        {
            deviceList.entries = new DeviceEntry[0];
            return result;
        }

        // There is one return parameter per device.
        ReturnParameter[] returnParameters = tlvrcv.getReturnParameters();
        // Additional info "01" flags that the reply does not hold every entry. Any other value
        // leaves the flag false.
        deviceList.isNotAllEntries = tlvrcv.getAdditionalInfo().equals("01");
        deviceList.entries = new DeviceEntry[returnParameters.length];
        String paramValue;
        for (int i = 0; i < returnParameters.length; i++)
        {
            try
            {
                // ISO-8859-1 maps each byte to exactly one char, so byte positions in the record
                // equal the string offsets used below. Every Java platform must support this
                // charset, so the catch is not reached in practice.
                paramValue = new String(returnParameters[i].getValue(), "ISO-8859-1");
            } catch (UnsupportedEncodingException uee)
            {
                throw new BadResponseException(uee.getMessage());
            }
            // fixed-width record
            int offset = 0;
            deviceList.entries[i] = new DeviceEntry();
            // The record is 71 characters. Card number 0-24 (space-padded, trimmed), expire date
            // 24-32, GID version 32-34, GID type 34-37, detained-until 37-56. Flags follow at 56
            // (locked), 57 (card locked) and 58 (card expired). Faulty logins are at 59-64, flags
            // at 64 (too many unlocks) and 65 (wrapped), and OTPs left at 66-71. A shorter record
            // throws StringIndexOutOfBoundsException, which is not wrapped in
            // BadResponseException.
            deviceList.entries[i].cardNumber = paramValue.substring(offset, offset += 24).trim();
            // Only the card number is trimmed. Expire date, GID fields and detained-until keep any
            // padding the server sends.
            deviceList.entries[i].expireDate = paramValue.substring(offset, offset += 8);
            deviceList.entries[i].gidVersion = paramValue.substring(offset, offset += 2);
            deviceList.entries[i].gidType = paramValue.substring(offset, offset += 3);
            deviceList.entries[i].detainedUntil = paramValue.substring(offset, offset += 19);
            // Only '1' means true. Any other character, including '0' or a space, reads as false.
            deviceList.entries[i].isLocked = paramValue.charAt(offset++) == '1';
            deviceList.entries[i].isCardLocked = paramValue.charAt(offset++) == '1';
            deviceList.entries[i].isCardExpired = paramValue.charAt(offset++) == '1';
            // A five-digit field such as "00003" parses to 3. Spaces or other non-digits throw
            // NumberFormatException, and the entries before this one are already filled.
            deviceList.entries[i].faultyConsecutiveLogins = Integer.parseInt(paramValue.substring(offset, offset += 5));
            // In the record, too-many-unlocks comes before wrapped, which is the reverse of the
            // field declaration order.
            deviceList.entries[i].isTooManyUnlocks = paramValue.charAt(offset++) == '1';
            deviceList.entries[i].isWrapped = paramValue.charAt(offset++) == '1';
            // Characters after offset 71 are ignored.
            deviceList.entries[i].otpsLeft = Integer.parseInt(paramValue.substring(offset, offset += 5));
        }
        return result;
    }

    /**
     * Sends a RetrievePukCode message and returns a return code.
     * Retrieves the PUK code of a card.
     *
     * @param operatorIssuer OperatorIssuer (up to 24 chars)
     * @param operatorID     OperatorID (up to 24 chars)
     * @param operatorOTP    One Time Password (up to 10 chars)
     * @param issuer         Issuer (1-24 chars)
     * @param cardNumber     Card number (up to 24 chars)
     * @param expireDate     expire Date (8 chars, has format YYYYMMDD)
     * @param pukData        Data (up to 10 chars)
     * @param sessionID      SessionID (up to 16 chars)
     * @param auditID        AuditID (up to 80 chars)
     * @return the return code
     */
    public int retrievePukCode(String operatorIssuer, String operatorID, String operatorOTP, String issuer,
                               String cardNumber, String expireDate, String pukData, String sessionID, String auditID) throws MessageBuilderException,
            FilterException, BadResponseException, SocketErrorException
    {

        byte[] sndMsg = MessageBuilder.retrievePukCode(operatorIssuer, operatorID, operatorOTP, issuer, cardNumber,
                expireDate, pukData, sessionID, auditID);
        return doMethod(sndMsg);
    }

    /**
     * Sends an UnlockOTP message and returns a return code.
     * This message is sent from an operator to unlock a locked One Time Password on a user.
     *
     * @param operatorIssuer OperatorIssuer (up to 24 chars)
     * @param operatorID     OperatorID (up to 24 chars)
     * @param operatorOTP    One Time Password (up to 10 chars)
     * @param userIssuer     UserIssuer (up to 24 chars)
     * @param userID         UserID (up to 24 chars)
     * @param userOTP        Concatenation of two consecutive One Time Passwords (length depends on GID Version)
     * @param syncToSeqNr    syncToSeqNr (up to 10 chars)
     * @param sessionID      SessionID (up to 16 chars)
     * @param auditID        AuditID (up to 80 chars)
     * @return the return code
     */
    public int unlockOTP(String operatorIssuer, String operatorID, String operatorOTP, String userIssuer, String userID, String userOTP,
                         String syncToSeqNr, String sessionID, String auditID) throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {

        byte[] sndMsg = MessageBuilder.unlockOTP(operatorIssuer, operatorID, operatorOTP, userIssuer, userID, userOTP,
                syncToSeqNr, sessionID, auditID);
        return doMethod(sndMsg);
    }

    /**
     * Sends an UnlockSignature message and returns a return code.
     * This message is sent from an operator to unlock a locked signature code on a user.
     *
     * @param operatorIssuer  OperatorIssuer (up to 24 chars)
     * @param operatorID      OperatorID (up to 24 chars)
     * @param operatorOTP     One Time Password (up to 10 chars)
     * @param userIssuer      UserIssuer (up to 24 chars)
     * @param userID          UserID (up to 24 chars)
     * @param userSignature   Signature (up to 10 chars)
     * @param hash            hash (length depending on GID Version)
     * @param amount          Amount (up to 10 chars)
     * @param currency        Currency (up to 3 chars)
     * @param syncToSeqNr     syncToSeqNr (up to 10 chars),
     * @param sessionID       SessionID (up to 16 chars)
     * @param auditID         AuditID (up to 80 chars)
     * @return the return code
     */
    public int unlockSignature(String operatorIssuer, String operatorID, String operatorOTP, String userIssuer, String userID, String userSignature,
                               String hash, String amount, String currency, String syncToSeqNr, String sessionID, String auditID) throws MessageBuilderException,
            FilterException, BadResponseException, SocketErrorException
    {

        byte[] sndMsg = MessageBuilder.unlockSignature(operatorIssuer, operatorID, operatorOTP, userIssuer, userID,
                userSignature, hash, amount, currency, syncToSeqNr, sessionID, auditID);
        return doMethod(sndMsg);
    }

    /**
     * Sends an UnlockMatrixCode message and returns a return code.
     * This message is sent from an operator to unlock a locked matrix code on a user.
     *
     * @param operatorIssuer OperatorIssuer (up to 24 chars)
     * @param operatorID     OperatorID (up to 24 chars)
     * @param operatorOTP    One Time Password (up to 10 chars)
     * @param userIssuer     UserIssuer (up to 24 chars)
     * @param userID         UserID (up to 24 chars)
     * @param userCode       code (of various length)
     * @param userCoords     coordinates (of various length)
     * @param sessionID      sessionID (up to 16 chars)
     * @param auditID        auditID (up to 80 chars)
     * @return the return code
     */
    public int unlockMatrixCode(String operatorIssuer, String operatorID, String operatorOTP, String userIssuer, String userID, String userCode,
                                String userCoords, String sessionID, String auditID) throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {

        byte[] sndMsg = MessageBuilder.unlockMatrixCode(operatorIssuer, operatorID, operatorOTP, userIssuer, userID, userCode, userCoords, sessionID, auditID);
        return doMethod(sndMsg);
    }

    /**
     * Sends an LockGenerator message and returns a return code.
     * This message is sent from an operator to lock a key generator on a user.
     *
     * @param operatorIssuer OperatorIssuer (up to 24 chars)
     * @param operatorID     OperatorID (up to 24 chars)
     * @param userIssuer     UserIssuer (up to 24 chars)
     * @param userID         UserID (up to 24 chars)
     * @param userGidVersion userGidVersion (2 chars)
     * @param sessionID      sessionID (up to 16 chars)
     * @param auditID        auditID (up to 80 chars)
     * @return the return code
     */
    public int lockGenerator(String operatorIssuer, String operatorID, String userIssuer, String userID, String userGidVersion, String sessionID,
                             String auditID) throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {

        byte[] sndMsg = MessageBuilder.lockGenerator(operatorIssuer, operatorID, userIssuer, userID, userGidVersion, sessionID, auditID);
        return doMethod(sndMsg);
    }

    /**
     * Sends an LockPassword message and returns a return code.
     * This message is sent from an operator to lock a password on a user.
     *
     * @param operatorIssuer OperatorIssuer (up to 24 chars)
     * @param operatorID     OperatorID (up to 24 chars)
     * @param userIssuer     UserIssuer (up to 24 chars)
     * @param userID         UserID (up to 24 chars)
     * @param sessionID      sessionID (up to 16 chars)
     * @param auditID        auditID (up to 80 chars)
     * @return the return code
     */
    public int lockPassword(String operatorIssuer, String operatorID, String userIssuer, String userID, String sessionID, String auditID)
            throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {

        byte[] sndMsg = MessageBuilder.lockPassword(operatorIssuer, operatorID, userIssuer, userID, sessionID, auditID);
        return doMethod(sndMsg);
    }

    /**
     * Sends an SuperVerifySignature message and returns a return code.
     * This message is used to verify two signature codes at once.
     *
     * @param userIssuer UserIssuer (up to 24 chars)
     * @param userID     UserID (up to 24 chars)
     * @param signature1 Signature (up to 10 chars)
     * @param hash1      Hash (length depending on GID Version)
     * @param signature2 Signature (up to 10 chars)
     * @param hash2      Hash (length depending on GID Version)
     * @param sessionID  SessionID (up to 16 chars)
     * @param auditID    AuditID (up to 80 chars)
     * @return the return code
     */
    public int superVerifySignature(String userIssuer, String userID, String signature1, String hash1, String signature2, String hash2, String sessionID,
                                    String auditID) throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {

        byte[] sndMsg = MessageBuilder.superVerifySignature(userIssuer, userID, signature1, hash1, signature2, hash2, sessionID, auditID);

        return doMethod(sndMsg);
    }

    /**
     * Sends an UnlockPassword message and returns a return code.
     * This message is sent from an operator to unlock a password on a user.
     *
     * @param operatorIssuer OperatorIssuer (up to 24 chars)
     * @param operatorID     OperatorID (up to 24 chars)
     * @param operatorOTP    One Time Password (up to 10 chars)
     * @param userIssuer     UserIssuer (up to 24 chars)
     * @param userID         UserID (up to 24 chars)
     * @param sessionID      sessionID (up to 16 chars)
     * @param auditID        auditID (up to 80 chars)
     * @return the return code
     */
    public int unlockPassword(String operatorIssuer, String operatorID, String operatorOTP, String userIssuer, String userID, String sessionID, String auditID)
            throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {

        byte[] sndMsg = MessageBuilder.unlockPassword(operatorIssuer, operatorID, operatorOTP, userIssuer, userID, sessionID, auditID);
        return doMethod(sndMsg);
    }

    /**
     * Sends an BlockCard message and returns a return code.
     * This message is sent from an operator to block a card (making all devices associated with the card to become blocked)
     * from any activation or rollover (change of generator layout) ever happening with the card again.
     *
     * @param operatorIssuer OperatorIssuer (up to 24 chars)
     * @param operatorID     OperatorID (up to 24 chars)
     * @param userIssuer     UserIssuer (up to 24 chars)
     * @param cardNumber     CardNumber (up to 24 chars)
     * @param expireDate     expire Date (8 chars, has format YYYYMMDD)
     * @param sessionID      sessionID (up to 16 chars)
     * @param auditID        auditID (up to 80 chars)
     * @return the return code
     */
    public int blockCard(String operatorIssuer, String operatorID, String userIssuer, String cardNumber, String expireDate, String sessionID,
                         String auditID) throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {

        byte[] sndMsg = MessageBuilder.blockCard(operatorIssuer, operatorID, userIssuer, cardNumber, expireDate,
                sessionID, auditID);
        return doMethod(sndMsg);
    }

    /**
     * Sends an BlockPassword message and returns a return code.
     * This message is sent from an operator to block a password on a user.
     *
     * @param operatorIssuer OperatorIssuer (up to 24 chars)
     * @param operatorID     OperatorID (up to 24 chars)
     * @param userIssuer     UserIssuer (up to 24 chars)
     * @param userID         UserID (up to 24 chars)
     * @param sessionID      sessionID (up to 16 chars)
     * @param auditID        auditID (up to 80 chars)
     * @return the return code
     */
    public int blockPassword(String operatorIssuer, String operatorID, String userIssuer, String userID, String sessionID, String auditID)
            throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {

        byte[] sndMsg = MessageBuilder.blockPassword(operatorIssuer, operatorID, userIssuer, userID, sessionID, auditID);
        return doMethod(sndMsg);
    }

    /**
     * Sends an BlockUser message and returns a return code.
     * This message is sent from an operator to block a user (making the user not to exist) from any activation or
     * rollover (change of generator layout) ever happening with that user again.
     *
     * @param operatorIssuer OperatorIssuer (up to 24 chars)
     * @param operatorID     OperatorID (up to 24 chars)
     * @param userIssuer     UserIssuer (up to 24 chars)
     * @param userID         UserID (up to 24 chars)
     * @param sessionID      sessionID (up to 16 chars)
     * @param auditID        auditID (up to 80 chars)
     * @return the return code
     */
    public int blockUser(String operatorIssuer, String operatorID, String userIssuer, String userID, String sessionID, String auditID)
            throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {

        byte[] sndMsg = MessageBuilder.blockUser(operatorIssuer, operatorID, userIssuer, userID, sessionID, auditID);
        return doMethod(sndMsg);
    }

    /**
     * Sends an ActivateUser message and returns a return code.
     * Activates the specified user making it to be possible to do authentications using all generators owned
     * by the user. The old state for the user has to be DEACTIVATED_USER.
     *
     * @param operatorIssuer OperatorIssuer (up to 24 chars)
     * @param operatorID     OperatorID (up to 24 chars)
     * @param operatorOTP    One Time Password (up to 10 chars)
     * @param userIssuer     UserIssuer (up to 24 chars)
     * @param userID         UserID (up to 24 chars)
     * @param sessionID      sessionID (up to 16 chars)
     * @param auditID        auditID (up to 80 chars)
     * @return the return code
     */
    public int activateUser(String operatorIssuer, String operatorID, String operatorOTP, String userIssuer, String userID, String sessionID, String auditID)
            throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {

        byte[] sndMsg = MessageBuilder.activateUser(operatorIssuer, operatorID, operatorOTP, userIssuer, userID, sessionID, auditID);
        return doMethod(sndMsg);
    }

    /**
     * Sends an DeactivateUser message and returns a return code.
     * Deactivates the specified user making it to be impossible to do authentications using any of
     * the generators owned by the user. The old state for the user has to be ACTIVATED_USER.
     *
     * @param operatorIssuer OperatorIssuer (up to 24 chars)
     * @param operatorID     OperatorID (up to 24 chars)
     * @param userIssuer     UserIssuer (up to 24 chars)
     * @param userID         UserID (up to 24 chars)
     * @param sessionID      sessionID (up to 16 chars)
     * @param auditID        auditID (up to 80 chars)
     * @return the return code
     */
    public int deactivateUser(String operatorIssuer, String operatorID, String userIssuer, String userID, String sessionID, String auditID)
            throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {

        byte[] sndMsg = MessageBuilder.deactivateUser(operatorIssuer, operatorID, userIssuer, userID, sessionID, auditID);
        return doMethod(sndMsg);
    }

    /**
     * Sends an AssociateCard message and returns a return code.
     * Associates the specified card to the specified user. A correct operator OTP is needed to verify the operator.
     *
     * @param operatorIssuer OperatorIssuer (up to 24 chars)
     * @param operatorID     OperatorID (up to 24 chars)
     * @param operatorOTP    One Time Password (up to 10 chars)
     * @param userIssuer     UserIssuer (up to 24 chars)
     * @param userID         UserID (up to 24 chars)
     * @param cardNumber     CardNumber (up to 24 chars)
     * @param expireDate     expire Date (8 chars, has format YYYYMMDD)
     * @param sessionID      sessionID (up to 16 chars)
     * @param auditID        auditID (up to 80 chars)
     * @return the return code
     */
    public int associateCard(String operatorIssuer, String operatorID, String operatorOTP, String userIssuer, String userID,
                             String cardNumber, String expireDate, String sessionID, String auditID) throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {

        byte[] sndMsg = MessageBuilder.associateCard(operatorIssuer, operatorID, operatorOTP, userIssuer, userID,
                cardNumber, expireDate, sessionID, auditID);
        return doMethod(sndMsg);
    }

    /**
     * Sends an ActivateCard message and returns a return code.
     * Activates the specified card making it to be possible to use all generators owned
     * by the card. The old state for the card has to be DEACTIVATED_CARD.
     *
     * @param operatorIssuer OperatorIssuer (up to 24 chars)
     * @param operatorID     OperatorID (up to 24 chars)
     * @param operatorOTP    One Time Password (up to 10 chars)
     * @param userIssuer     UserIssuer (up to 24 chars)
     * @param userID         UserID (up to 24 chars)
     * @param cardNumber     CardNumber (up to 24 chars)
     * @param expireDate     expire Date (8 chars, has format YYYYMMDD)
     * @param sessionID      sessionID (up to 16 chars)
     * @param auditID        auditID (up to 80 chars)
     * @return the return code
     */
    public int activateCard(String operatorIssuer, String operatorID, String operatorOTP, String userIssuer, String userID,
                            String cardNumber, String expireDate, String sessionID, String auditID) throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {

        byte[] sndMsg = MessageBuilder.activateCard(operatorIssuer, operatorID, operatorOTP, userIssuer, userID,
                cardNumber, expireDate, sessionID, auditID);
        return doMethod(sndMsg);
    }

    /**
     * Sends an ActivateFirst message and returns a return code.
     * GetCodePrefix must have been sent before this message is sent. The use of this method
     * requires that the user either has set a new OTP on the card or chosen
     * to use the same OTP as printed on the card when he first received the card.
     * Used for activation of one card only.
     *
     * @param userIssuer UserIssuer (up to 24 chars)
     * @param userID     UserID (up to 24 chars)
     * @param cardNumber CardNumber (up to 24 chars)
     * @param expireDate expire Date (8 chars, has format YYYYMMDD)
     * @param newOTP     One Time Password (up to 10 chars)
     * @param sessionID  sessionID (up to 16 chars)
     * @param auditID    auditID (up to 80 chars)
     * @return the return code
     */
    public int activateFirst(String userIssuer, String userID, String cardNumber, String expireDate, String newOTP, String sessionID, String auditID)
            throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {

        // Needs an earlier getCodePrefix for the same user, otherwise the server answers 34.
        byte[] sndMsg = MessageBuilder.activateFirst(userIssuer, userID, cardNumber, expireDate, newOTP, sessionID, auditID);
        return doMethod(sndMsg);
    }

    /**
     * Sends an ActivateReplacement message and returns a return code.
     *
     * @param userIssuer UserIssuer (up to 24 chars)
     * @param userID     UserID (up to 24 chars)
     * @param cardNumber CardNumber (up to 24 chars)
     * @param expireDate expire Date (8 chars, has format YYYYMMDD)
     * @param oldOTP     One Time Password (up to 10 chars)
     * @param newOTP     One Time Password (up to 10 chars)
     * @param sessionID  sessionID (up to 16 chars)
     * @param auditID    auditID (up to 80 chars)
     * @return the return code
     * @see MessageBuilder#activateReplacement(String, String, String, String, String, String, String, String)
     */
    public int activateReplacement(String userIssuer, String userID, String cardNumber, String expireDate, String oldOTP,
                                   String newOTP, String sessionID, String auditID) throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {

        byte[] sndMsg = MessageBuilder.activateReplacement(userIssuer, userID, cardNumber, expireDate, oldOTP, newOTP,
                sessionID, auditID);
        return doMethod(sndMsg);
    }

    /**
     * Sends an SetTimeLimitedChallenge message and returns a return code.
     * Prepares the local generator for a time limited challenge.
     *
     * @param userIssuer UserIssuer (up to 24 chars)
     * @param userID     UserID (up to 24 chars)
     * @param cardNumber Card number (up to 24 chars)
     * @param expireDate expire Date (8 chars, has format YYYYMMDD)
     * @param timeLimit  Time limit (up to 4 chars, length is in minutes)
     * @param hash       Hash (length depending on GID Version)
     * @param sessionID  sessionID (up to 16 chars)
     * @param auditID    auditID (up to 80 chars)
     * @return the return code
     */
    public int setTimeLimitedChallenge(String userIssuer, String userID, String cardNumber, String expireDate,
                                       String timeLimit, String hash, String sessionID, String auditID) throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {

        // Later checks against this challenge can yield 35, 36 or 37: time limit exceeded, wrong
        // challenge, or no challenge set.
        byte[] sndMsg = MessageBuilder.setTimeLimitedChallenge(userIssuer, userID, cardNumber, expireDate, timeLimit,
                hash, sessionID, auditID);
        return doMethod(sndMsg);
    }


    /**
     * Sends an GetSequenceNumber message and returns the sequence number.
     * gets the sequence number i.e. the next expected counter at the generator.
     * <p>
     * The response sequence counter is in a form of consecutive ascii characters in a string starting at the lowest (left) numbered character, e.g. E4A2 (HEX) means E4 is the most significant byte.
     *
     * @param userIssuer UserIssuer (up to 24 chars)
     * @param userID     UserID (up to 24 chars)
     * @param gidVersion GIDVersion (2 chars) , if "" the default is used
     * @param sessionID  sessionID (up to 16 chars)
     * @param auditID    auditID (up to 80 chars)
     * @return the sequence number string
     * @throws BadResponseException if the return code is not 0 or no return parameter was received
     */

    public String getSequenceNumberString(String userIssuer, String userID, String gidVersion, String sessionID, String auditID) throws MessageBuilderException, FilterException, BadResponseException,
            SocketErrorException
    {
        byte[] sndMsg = MessageBuilder.getSequenceNumber(userIssuer, userID, gidVersion, sessionID, auditID);
        int ret_code = doMethod(sndMsg);
        // Stricter than successful(). Codes 1-9 count as success there but throw here, and the
        // exception carries the code.
        if (0 != ret_code)
        {
            throw new BadResponseException("return code from VerifyServer was not 0, but was instead: " + ret_code, ret_code);
        }
        ReturnParameter[] returnParameters = tlvrcv.getReturnParameters();
        // Only a missing array and a null first element are reported here. The value is always
        // taken from element 0.
        if (null != returnParameters)
        {
            if (null != returnParameters[0])
            {
                String str;
                try
                {
                    // The bytes come back as characters unchanged. A counter sent as E4A2 is
                    // returned as the four-character string "E4A2", not as a number.
                    str = new String(returnParameters[0].getValue(), "ISO-8859-1");
                } catch (UnsupportedEncodingException uee)
                {
                    throw new BadResponseException(uee.getMessage());
                }
                return str;
            } else
            {
                throw new BadResponseException("Return parameter 0 was null");
            }
        } else
        {
            throw new BadResponseException("No return parameters found");
        }
    }


    /**
     * Sends an GetSequenceNumber message and returns a return code.
     * gets the sequence number i.e. the next expected counter at the generator.
     *
     * @param userIssuer UserIssuer (up to 24 chars)
     * @param userID     UserID (up to 24 chars)
     * @param gidVersion GIDVersion (2 chars) , if "" the default is used
     * @param sessionID  sessionID (up to 16 chars)
     * @param auditID    auditID (up to 80 chars)
     * @return the return code
     * @see #getSequenceNumberString(String, String, String, String, String)
     */
    public int getSequenceNumber(String userIssuer, String userID, String gidVersion, String sessionID, String auditID) throws MessageBuilderException, FilterException, BadResponseException,
            SocketErrorException
    {
        byte[] sndMsg = MessageBuilder.getSequenceNumber(userIssuer, userID, gidVersion, sessionID, auditID);
        // Only the return code is returned. The sequence number itself stays in
        // getReceivedMessage(); getSequenceNumberString extracts it instead.
        return doMethod(sndMsg);
    }

    /**
     * Sends an GetCoordinates message and returns the coordinates.
     * Get the coordinates from the generator.
     * <p>
     * The response coordinates is in a form of consecutive ascii characters in a string starting at
     * the lowest (left) numbered character, e.g. E4A2 (HEX) means E4 is the most significant byte.
     *
     * @param userIssuer UserIssuer (up to 24 chars)
     * @param userID     UserID (up to 24 chars)
     * @param gidVersion GIDVersion (2 chars). if "" the default is used
     * @param noOfCoords No. of Coordinate Sets (1-2 chars)
     * @param sessionID  sessionID (up to 16 chars)
     * @param auditID    auditID (up to 80 chars)
     * @return the coordinates string
     * @throws BadResponseException if the return code is not 0 or no return parameter was received
     */
    public String getCoordinatesString(String userIssuer, String userID, String gidVersion, String noOfCoords,
                                       String sessionID, String auditID) throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {
        byte[] sndMsg = MessageBuilder.getCoordinates(userIssuer, userID, gidVersion, noOfCoords, sessionID, auditID);
        int ret_code = doMethod(sndMsg);
        // Only code 0 is accepted, as in getSequenceNumberString. Codes 1-9 also throw.
        if (0 != ret_code)
        {
            throw new BadResponseException("return code from VerifyServer was not 0, but was instead: " + ret_code, ret_code);
        }
        ReturnParameter[] returnParameters = tlvrcv.getReturnParameters();
        if (null != returnParameters)
        {
            if (null != returnParameters[0])
            {
                String str;
                try
                {
                    // Returned unchanged as characters, in the same left-to-right byte order as
                    // the sequence number.
                    str = new String(returnParameters[0].getValue(), "ISO-8859-1");
                } catch (UnsupportedEncodingException uee)
                {
                    throw new BadResponseException(uee.getMessage());
                }
                return str;
            } else
            {
                throw new BadResponseException("Return parameter 0 was null");
            }
        } else
        {
            throw new BadResponseException("No return parameters found");
        }
    }


    /**
     * Sends an GetCoordinates message and returns a return code.
     * Get the coordinates from the generator.
     *
     * @param userIssuer UserIssuer (up to 24 chars)
     * @param userID     UserID (up to 24 chars)
     * @param gidVersion GIDVersion (2 chars). if "" the default is used
     * @param noOfCoords No. of Coordinate Sets (1-2 chars)
     * @param sessionID  sessionID (up to 16 chars)
     * @param auditID    auditID (up to 80 chars)
     * @return the return code
     */
    public int getCoordinates(String userIssuer, String userID, String gidVersion, String noOfCoords,
                              String sessionID, String auditID) throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {

        byte[] sndMsg = MessageBuilder.getCoordinates(userIssuer, userID, gidVersion, noOfCoords, sessionID, auditID);
        // Only the return code is returned. The coordinates stay in getReceivedMessage();
        // getCoordinatesString extracts them.
        return doMethod(sndMsg);
    }

    /**
     * Sends a CreateUser message and returns a return code.
     * Creates a user.
     *
     * @param operatorIssuer    OperatorIssuer (up to 24 chars)
     * @param operatorID        OperatorID (up to 24 chars)
     * @param operatorOTP       One Time Password (up to 10 chars)
     * @param userIssuer        UserIssuer (up to 24 chars)
     * @param userID            UserID (up to 24 chars)
     * @param userDescription   User Description (up to 100 chars)
     * @param setActive         setActive (boolean)
     * @param sessionID         sessionID (up to 16 chars)
     * @param auditID           auditID (up to 80 chars)
     * @return the return code
     */
    public int createUser(String operatorIssuer, String operatorID, String operatorOTP, String userIssuer, String userID,
                          String userDescription, boolean setActive, String sessionID, String auditID) throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {

        byte[] sndMsg = MessageBuilder.createUser(operatorIssuer, operatorID, operatorOTP, userIssuer, userID,
                userDescription, setActive, sessionID, auditID);
        return doMethod(sndMsg);
    }

    /**
     * Sends a CreateCard message and returns a return code.
     * Creates a card and enrol a generator associated with a user.
     *
     * @param operatorIssuer     OperatorIssuer (up to 24 chars)
     * @param operatorID         OperatorID (up to 24 chars)
     * @param operatorOTP        One Time Password (up to 10 chars)
     * @param userIssuer         UserIssuer (up to 24 chars)
     * @param userID             UserID (up to 24 chars)
     * @param cardNumber         CardNumber (up to 24 chars)
     * @param expireDate         Expire Date (8 chars, has format YYYYMMDD)
     * @param generatorID        Generator Code (up to 12 digits, e.g. 123456789012)
     * @param gidVersion         GID Version (2 chars)
     * @param gidType            GID Type (3 chars, 1. char = 1 if using double password, 2. char = 1 if using code calculator, 3. char = 1 if using signature)
     * @param dki                DKI (16-24 chars)
     * @param seqNr              Seq. Number (up to 4 digits).
     * @param otpCount           OTP Count (1-9 digits).
     * @param derivationData     Derivation Data.
     * @param matrixData         Matrix Data.
     * @param subissuerID        1 char. Can have values from '0' to '9'. '0' means no subissuer.
     * @param description        Description (up to 100 chars)
     * @param isFuture           isFuture (boolean)
     * @param sessionID          sessionID (up to 16 chars)
     * @param auditID            auditID (up to 80 chars)
     * @return the return code
     */

    public int createCard(String operatorIssuer, String operatorID, String operatorOTP, String userIssuer, String userID, String cardNumber,
                          String expireDate, String generatorID, String gidVersion, String gidType, String dki, String seqNr, String otpCount, String derivationData, String matrixData,
                          String subissuerID, String description, boolean isFuture, String sessionID, String auditID) throws MessageBuilderException, FilterException, BadResponseException,
            SocketErrorException
    {

        byte[] sndMsg = MessageBuilder.createCard(operatorIssuer, operatorID, operatorOTP, userIssuer, userID, cardNumber,
                expireDate, generatorID, gidVersion, gidType, dki, seqNr, otpCount, derivationData, matrixData, subissuerID, description,
                isFuture, sessionID, auditID);
        return doMethod(sndMsg);
    }

    /**
     * Sends a EnrollUserCard message and returns a return code.
     * Use this method to create a user, a card and enroll a generator.
     *
     * @param operatorIssuer  OperatorIssuer (up to 24 chars)
     * @param operatorID      OperatorID (up to 24 chars)
     * @param operatorOTP     One Time Password (up to 10 chars)
     * @param userIssuer      UserIssuer (up to 24 chars)
     * @param userID          UserID (up to 24 chars)
     * @param userDescription User Description (up to 100 chars)
     * @param cardNumber      CardNumber (up to 24 chars)
     * @param expireDate      Expire Date (8 chars, has format YYYYMMDD)
     * @param generatorID     Generator Code (up to 12 digits, e.g. 123456789012)
     * @param gidVersion      GID Version (2 chars)
     * @param gidType         GID Type (3 chars, 1. char = 1 if using double password, 2. char = 1 if using code calculator, 3. char = 1 if using signature)
     * @param dki             DKI
     * @param seqNr           Seq. Number
     * @param otpCount        OTP Count (1-9 digits).
     * @param derivationData  Derivation Data.
     * @param matrixData      Matrix Data.
     * @param subissuerID     1 char. Can have values from '0' to '9'. '0' means no subissuer.
     * @param description     Description (up to 100 chars)
     * @param flags           bit 0 = VerificationAllowedByUser, bit 1 = UserEnabledToERetrieve.
     * @param sessionID       sessionID (up to 16 chars)
     * @param auditID         auditID (up to 80 chars)
     * @return the return code
     */
    public int enrollUserCard(String operatorIssuer, String operatorID, String operatorOTP, String userIssuer, String userID, String userDescription,
                              String cardNumber, String expireDate, String generatorID, String gidVersion, String gidType, String dki, String seqNr, String otpCount, String derivationData, String matrixData,
                              String subissuerID, String description, int flags, String sessionID, String auditID) throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {
        byte[] sndMsg = MessageBuilder.enrollUserCard(operatorIssuer, operatorID, operatorOTP, userIssuer, userID, userDescription,
                cardNumber, expireDate, generatorID, gidVersion, gidType, dki, seqNr, otpCount, derivationData, matrixData, subissuerID, description,
                flags, sessionID, auditID);
        return doMethod(sndMsg);
    }

    /**
     * Sends a LockCard message and returns a return code.
     * Use this message in order to lock a specified card
     *
     * @param operatorIssuer  OperatorIssuer (up to 24 chars)
     * @param operatorID      OperatorID (up to 24 chars)
     * @param userIssuer      UserIssuer (up to 24 chars)
     * @param cardNumber      Card number (up to 24 chars)
     * @param expireDate      Expire date (8 chars, has format YYYYMMDD)
     * @param sessionID       sessionID (up to 16 chars)
     * @param auditID         auditID (up to 80 chars)
     * @return the return code
     */
    public int lockCard(String operatorIssuer, String operatorID, String userIssuer, String cardNumber, String expireDate,
                        String sessionID, String auditID) throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {

        byte[] sndMsg = MessageBuilder.lockCard(operatorIssuer, operatorID, userIssuer, cardNumber, expireDate, sessionID, auditID);
        return doMethod(sndMsg);
    }

    /**
     * Sends a UnlockCard message and returns a return code.
     * Unlocks the specified card so that it can be used at authentication.
     *
     * @param operatorIssuer  OperatorIssuer (up to 24 chars)
     * @param operatorID      OperatorID (up to 24 chars)
     * @param operatorOTP     One Time Password (up to 10 chars)
     * @param userIssuer      UserIssuer (up to 24 chars)
     * @param cardNumber      CardNumber (up to 24 chars)
     * @param expireDate      expire Date (8 chars, has format YYYYMMDD)
     * @param sessionID       sessionID (up to 16 chars)
     * @param auditID         auditID (up to 80 chars)
     * @return the return code
     */
    public int unlockCard(String operatorIssuer, String operatorID, String operatorOTP, String userIssuer, String cardNumber,
                          String expireDate, String sessionID, String auditID) throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {

        byte[] sndMsg = MessageBuilder.unlockCard(operatorIssuer, operatorID, operatorOTP, userIssuer, cardNumber, expireDate, sessionID, auditID);
        return doMethod(sndMsg);
    }

    /**
     * This class represents a single Issuer entry. Only the getXX() reader methods are provided.
     *
     * @see MessageBuilder#getIssuerList(String, String, String)
     */
    public static final class IssuerEntry implements Serializable
    {
        /**
         * Set directly by getIssuerList. There is no declared constructor, so the implicit public
         * one lets callers create empty entries.
         */
        protected String name;
        protected String description;
        protected boolean operatorVerification;
        /**
         * Parsed with Integer.parseInt from the fourth token of each entry.
         */
        protected int gidVerLength;
        /**
         * Kept as the raw token, unparsed.
         */
        protected String allowedMethods;

        /**
         * Gets the name of the issuer.
         *
         * @return Name of the issuer.
         */
        public String getName()
        {
            return name;
        }

        /**
         * Gets the description of the issuer.
         *
         * @return Description of the issuer.
         */
        public String getDescription()
        {
            return description;
        }

        /**
         * Gets operator verification support.
         *
         * @return <code>true</code> if operator verification is supported; otherwise <code>false</code>.
         */
        public boolean isOperatorVerification()
        {
            return operatorVerification;
        }

        /**
         * Gets GID verification ratio length.
         *
         * @return Length of the GID verification parameter.
         */
        public int getGidVerLength()
        {
            return gidVerLength;
        }

        /**
         * Gets a list of methods that are allowed on the associated issuer.
         *
         * @return List of method characters.
         */
        public String getAllowedMethods()
        {
            return allowedMethods;
        }
    }

    /**
     * <p>Method for getting a list of all the currently defined issuers.
     *
     * @param operatorIssuer OperatorIssuer (up to 24 chars)
     * @param sessionID      sessionID (up to 16 chars)
     * @param auditID        auditID (up to 80 chars)
     * @param issuerEntries  Output list of <code>IssuerEntry</code> objects.
     * @return The return code.
     * @see IssuerEntry
     */
    public int getIssuerList(String operatorIssuer, String sessionID, String auditID, ArrayList issuerEntries) throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {
        byte[] sndMsg = MessageBuilder.getIssuerList(operatorIssuer, sessionID, auditID);
        int result = doMethod(sndMsg);
        // Codes outside 0-9 return without touching issuerEntries.
        if (successful(result))
        {
            // A successful reply with no return parameters adds nothing to the list.
            if (tlvrcv.getNrReturnParameters() != 0)
            {
                String usrData;
                try
                {
                    // Only the first return parameter is read, because the whole issuer list
                    // arrives as one delimited string.
                    usrData = new String(tlvrcv.getReturnParameters()[0].getValue(), "ISO-8859-1");
                } catch (UnsupportedEncodingException uee)
                {
                    throw new BadResponseException(uee.getMessage());
                }
                EmptyStringTokenizer tokens;
                // the first non-digit character after the item count is the separator
                char separator = '-';
                // The data starts with the item count in digits, and the first non-digit is taken
                // as the separator. "2|..." yields '|' and "2\t..." yields a tab.
                for (int i = 0; i < usrData.length(); i++)
                {
                    if (!Character.isDigit(usrData.charAt(i)))
                    {
                        separator = usrData.charAt(i);
                        break;
                    }
                }

                // Only tab and '|' are accepted. If the data is empty or all digits, separator
                // keeps its initial '-' and is rejected here.
                if ((separator != '\t') && (separator != '|'))
                {
                    throw new BadResponseException("Failed to detect a proper value separator character");
                }

                tokens = new EmptyStringTokenizer(usrData, separator);

                // The leading count says how many five-token entries follow: name, description,
                // operator-verification flag, GID verification length and allowed methods. A count
                // of 2 needs 1 + 2*5 = 11 tokens. A non-numeric count throws
                // NumberFormatException, which is not wrapped.
                int itemCount = Integer.parseInt(tokens.nextToken());
                for (int j = 0; j < itemCount; j++)
                {
                    IssuerEntry ie = new IssuerEntry();
                    ie.name = tokens.nextToken();
                    ie.description = tokens.nextToken();
                    // Only the exact token "1" sets operator verification.
                    ie.operatorVerification = tokens.nextToken().equals("1");
                    ie.gidVerLength = Integer.parseInt(tokens.nextToken());
                    ie.allowedMethods = tokens.nextToken();
                    // Entries are appended to the caller's list, which is never cleared. Two calls
                    // with the same list double its contents.
                    issuerEntries.add(ie);
                }

                // Leftover tokens reject the whole response, but the entries already added stay in
                // issuerEntries.
                if (tokens.hasMoreTokens())
                {
                    throw new BadResponseException("More parameter elements than expected");
                }
            }
        }
        return result;
    }

    /**
     * This class represents a single card entry. Only the getXX() reader methods can be
     * used, the class does not provide any public constructor(s) nor any writer methods.
     *
     * @see CardList
     */
    public static final class CardEntry
    {
        /**
         * A single digit from column 0 of the record, compared against the STATE_ constants.
         */
        protected int state;
        protected String cardNumber;
        protected String expireDate;
        protected String userID;
        protected boolean isLocked;
        protected boolean isExpired;
        protected String dateOfDeletion;

        /**
         * Private, so only VerifyClient creates entries.
         */
        private CardEntry()
        {
        }

        /**
         * Gets the state.
         *
         * @return State.
         */
        public int getState()
        {
            return state;
        }

        /**
         * Gets the card number.
         *
         * @return Card number.
         */
        public String getCardNumber()
        {
            return cardNumber;
        }

        /**
         * Gets the expiration date.
         *
         * @return Expiration date.
         */
        public String getExpireDate()
        {
            return expireDate;
        }

        /**
         * Gets the associated user ID.
         *
         * @return User ID.
         */
        public String getUserID()
        {
            return userID;
        }

        /**
         * Indicates if the card is locked.
         *
         * @return <code>true</code> if the card is locked; otherwise <code>false</code>.
         */
        public boolean isLocked()
        {
            return isLocked;
        }

        /**
         * Indicates if the card is expired.
         *
         * @return <code>true</code> if the card is expired; otherwise <code>false</code>.
         */
        public boolean isExpired()
        {
            return isExpired;
        }

        /**
         * Gets the date when the card was deleted.
         *
         * @return Date of deletion if the card is deleted; otherwise an empty string.
         */
        public String getDateOfDeletion()
        {
            return dateOfDeletion;
        }
    }

    /**
     * This class represents a complete list of <code>CardEntry</code>.
     *
     * @see CardEntry
     */
    public static final class CardList
    {
        /**
         * Written only by getCardList. entries is null until the first call that returns a code.
         */
        private boolean isNotAllEntries;
        private CardEntry[] entries;

        public boolean isNotAllEntries()
        {
            return isNotAllEntries;
        }

        public CardEntry[] getEntries()
        {
            return entries;
        }

        /**
         * Throws ArrayIndexOutOfBoundsException for idx outside 0..length-1, and
         * NullPointerException before the first fill.
         */
        public CardEntry getEntry(int idx)
        {
            return entries[idx];
        }
    }

    /**
     * Gets a list of cards matching the parameters.
     *
     * @param userIssuer UserIssuer (up to 24 chars)
     * @param userID     UserID (up to 24 chars)
     * @param cardNumber CardNumber (up to 24 chars)
     * @param sessionID  Session ID (up to 16 chars)
     * @param auditID    Audit ID (up to 80 chars)
     * @param cardList   Output <code>CardList</code> object.
     * @return The return code.
     * @see CardList
     * @see CardEntry
     */
    public int getCardList(String userIssuer, String userID, String cardNumber, String sessionID, String auditID, CardList cardList)
            throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {
        byte[] sndMsg = MessageBuilder.getCardList(userIssuer, userID, cardNumber, sessionID, auditID);
        int result = doMethod(sndMsg);
        // On a failure code entries becomes an empty array. Unlike getUserDevices, this method
        // does not clear isNotAllEntries first, so that flag keeps the value it had before the
        // call.
        if (!successful(result))
        {
            cardList.entries = new CardEntry[0];
            return result;
        }

        ReturnParameter[] returnParameters = tlvrcv.getReturnParameters();
        cardList.isNotAllEntries = tlvrcv.getAdditionalInfo().equals("01");
        cardList.entries = new CardEntry[returnParameters.length];
        String paramValue;
        for (int i = 0; i < returnParameters.length; i++)
        {
            try
            {
                paramValue = new String(returnParameters[i].getValue(), "ISO-8859-1");
            } catch (UnsupportedEncodingException uee)
            {
                throw new BadResponseException(uee.getMessage());
            }
            cardList.entries[i] = new CardEntry();
            // The record is 78 characters: state digit 0, card number 1-25, expire date 25-33,
            // user ID 33-57, locked flag 57, expired flag 58, date of deletion 59-78. The offsets
            // are absolute, so inserting a field means changing every later index by hand.
            cardList.entries[i].state = Integer.parseInt(paramValue.substring(0, 1));
            cardList.entries[i].cardNumber = paramValue.substring(1, 25).trim();
            cardList.entries[i].expireDate = paramValue.substring(25, 33);
            cardList.entries[i].userID = paramValue.substring(33, 57).trim();
            cardList.entries[i].isLocked = paramValue.charAt(57) == '1';
            cardList.entries[i].isExpired = paramValue.charAt(58) == '1';
            // Trimmed, so an all-blank field becomes the empty string that getDateOfDeletion
            // documents for cards not deleted.
            cardList.entries[i].dateOfDeletion = paramValue.substring(59, 78).trim();
        }
        return result;
    }

    /**
     * This class represents a single generator entry. Only the getXX() reader methods can be
     * used, the class does not provide any public constructor(s) nor any writer methods.
     *
     * @see GidList
     */
    public static final class GidEntry implements Serializable
    {
        /**
         * Filled only by getGidList through direct field access.
         */
        private String gidVersion;
        private String gidType;
        private String userID;
        private String cardNumber;
        private String expireDate;
        private int faultyConsecutiveLogins;
        private boolean isLocked;
        private boolean isWrapped;
        private boolean isTooManyUnlocks;
        private String dateOfDeletion;

        private GidEntry()
        {
        }

        public String getGidVersion()
        {
            return gidVersion;
        }

        public String getGidType()
        {
            return gidType;
        }

        public String getUserID()
        {
            return userID;
        }

        public String getCardNumber()
        {
            return cardNumber;
        }

        public String getExpireDate()
        {
            return expireDate;
        }

        public int getFaultyConsecutiveLogins()
        {
            return faultyConsecutiveLogins;
        }

        public boolean isLocked()
        {
            return isLocked;
        }

        public boolean isWrapped()
        {
            return isWrapped;
        }

        public boolean isTooManyUnlocks()
        {
            return isTooManyUnlocks;
        }

        public String getDateOfDeletion()
        {
            return dateOfDeletion;
        }
    }

    /**
     * This class represents a complete list of <code>GidEntry</code>.
     *
     * @see GidEntry
     */
    public static final class GidList implements Serializable
    {
        /**
         * Written only by getGidList. entries is null until the first call that returns a code.
         */
        private boolean isNotAllEntries;
        private GidEntry[] entries;

        public boolean isNotAllEntries()
        {
            return isNotAllEntries;
        }

        public GidEntry[] getEntries()
        {
            return entries;
        }

        public GidEntry getEntry(int idx)
        {
            return entries[idx];
        }
    }

    /**
     * Gets a list of generators, matching the parameters.
     *
     * @param userIssuer     User issuer (up to 24 chars)
     * @param cardNumber     Card number (up to 24 chars)
     * @param expireDate     Expiration date (8 chars, has format YYYYMMDD)
     * @param state          State (integer). <code>STATE_CURRENT</code> (current), <code>STATE_FUTURE</code> (future) or <code>STATE_HISTORY</code> (history)
     * @param dateOfDeletion Date when the card was deleted (Maximum 19 chars).
     * @param sessionID      sessionID (up to 16 chars)
     * @param auditID        auditID (up to 80 chars)
     * @param gidList        Output <code>GidList</code> object.
     * @return The return code.
     * @see GidList
     * @see GidEntry
     */
    public int getGidList(String userIssuer, String cardNumber, String expireDate, int state, String dateOfDeletion, String sessionID, String auditID, GidList gidList)
            throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {
        // state is sent as given. STATE_CURRENT, STATE_FUTURE and STATE_HISTORY (0, 1, 2) are the
        // documented choices.
        byte[] sndMsg = MessageBuilder.getGidList(userIssuer, cardNumber, expireDate, state, dateOfDeletion, sessionID, auditID);
        int result = doMethod(sndMsg);
        // Same handling as getCardList: empty entries on a failure code, with isNotAllEntries not
        // cleared.
        if (!successful(result))
        {
            gidList.entries = new GidEntry[0];
            return result;
        }

        ReturnParameter[] returnParameters = tlvrcv.getReturnParameters();
        gidList.isNotAllEntries = tlvrcv.getAdditionalInfo().equals("01");
        gidList.entries = new GidEntry[returnParameters.length];
        String paramValue;
        for (int i = 0; i < returnParameters.length; i++)
        {
            try
            {
                paramValue = new String(returnParameters[i].getValue(), "ISO-8859-1");
            } catch (UnsupportedEncodingException uee)
            {
                throw new BadResponseException(uee.getMessage());
            }
            gidList.entries[i] = new GidEntry();
            // fixed-width record
            int offset = 0;
            // The record is 88 characters. GID version 0-2, GID type 2-5, user ID 5-29, card
            // number 29-53, expire date 53-61, faulty logins 61-66. Flags follow at 66 (locked),
            // 67 (wrapped) and 68 (too many unlocks), and date of deletion is at 69-88.
            gidList.entries[i].gidVersion = paramValue.substring(offset, offset += 2);
            gidList.entries[i].gidType = paramValue.substring(offset, offset += 3);
            gidList.entries[i].userID = paramValue.substring(offset, offset += 24).trim();
            gidList.entries[i].cardNumber = paramValue.substring(offset, offset += 24).trim();
            gidList.entries[i].expireDate = paramValue.substring(offset, offset += 8);
            gidList.entries[i].faultyConsecutiveLogins = Integer.parseInt(paramValue.substring(offset, offset += 5));
            gidList.entries[i].isLocked = paramValue.charAt(offset++) == '1';
            gidList.entries[i].isWrapped = paramValue.charAt(offset++) == '1';
            gidList.entries[i].isTooManyUnlocks = paramValue.charAt(offset++) == '1';
            gidList.entries[i].dateOfDeletion = paramValue.substring(offset, offset += 19).trim();
        }
        return result;
    }

    /**
     * This class represents a single password entry. Only the getXX() reader methods can be
     * used, the class does not provide any public constructor(s) nor any writer methods.
     *
     * @see PwdList
     */
    public static final class PwdEntry
    {
        /**
         * Filled only by getPasswordList. state is the single digit at column 0.
         */
        private int state;
        private boolean isLocked;
        private String dateOfDeletion;

        private PwdEntry()
        {
        }

        /**
         * Gets password state.
         *
         * @return The password state.
         */
        public int getState()
        {
            return state;
        }

        /**
         * Gets the locked state of the password.
         *
         * @return <code>true</code> if the password is locked; otherwise <code>false</code>.
         */
        public boolean isLocked()
        {
            return isLocked;
        }

        /**
         * Gets the date for when the password was cancelled.
         *
         * @return Date when the password was cancelled, or an empty string if the password has not been cancelled.
         */
        public String getDateOfDeletion()
        {
            return dateOfDeletion;
        }
    }

    /**
     * This class represents a complete password entry list containing
     * <code>PwdEntry</code> children.
     *
     * @see PwdEntry
     */
    public static final class PwdList
    {
        /**
         * Written only by getPasswordList. entries is null until the first call that returns a
         * code.
         */
        private boolean isNotAllEntries;
        private PwdEntry[] entries;

        public boolean isNotAllEntries()
        {
            return isNotAllEntries;
        }

        public PwdEntry[] getEntries()
        {
            return entries;
        }

        public PwdEntry getEntry(int idx)
        {
            return entries[idx];
        }
    }

    /**
     * Gets a password list of passwords of a user.
     *
     * @param userIssuer User issuer (up to 24 chars)
     * @param userID     The user ID (up to 24 chars) which password list is required from.
     * @param sessionID  sessionID (up to 16 chars)
     * @param auditID    auditID (up to 80 chars)
     * @param pwdList    Output <code>PwdList</code> object.
     * @return The return code.
     * @see PwdList
     * @see PwdEntry
     */
    public int getPasswordList(String userIssuer, String userID, String sessionID, String auditID, PwdList pwdList)
            throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {
        byte[] sndMsg = MessageBuilder.getPasswordList(userIssuer, userID, sessionID, auditID);
        int result = doMethod(sndMsg);
        // Same handling as getCardList: empty entries on a failure code, with isNotAllEntries not
        // cleared.
        if (!successful(result))
        {
            pwdList.entries = new PwdEntry[0];
            return result;
        }

        ReturnParameter[] returnParameters = tlvrcv.getReturnParameters();
        pwdList.isNotAllEntries = tlvrcv.getAdditionalInfo().equals("01");
        pwdList.entries = new PwdEntry[returnParameters.length];
        String paramValue;
        for (int i = 0; i < returnParameters.length; i++)
        {
            try
            {
                paramValue = new String(returnParameters[i].getValue(), "ISO-8859-1");
            } catch (UnsupportedEncodingException uee)
            {
                throw new BadResponseException(uee.getMessage());
            }
            pwdList.entries[i] = new PwdEntry();
            // The record is 21 characters: state digit 0, locked flag 1, date of deletion 2-21.
            pwdList.entries[i].state = Integer.parseInt(paramValue.substring(0, 1));
            pwdList.entries[i].isLocked = paramValue.charAt(1) == '1';
            pwdList.entries[i].dateOfDeletion = paramValue.substring(2, 21).trim();
        }
        return result;
    }

    /**
     * This class contains the target user's issuer and ID and other information about that user.
     *
     * @see #getUserInfo(String, String, int, String, String, String, UserInfo)
     * @see #getAllUserInfo(String, String, int, String, int, String, String, AllUserInfo)
     */
    public static class UserInfo implements Serializable
    {
        /**
         * Unlike the Entry classes, this class has public setters and a public default
         * constructor. getUserInfo and getAllUserInfo overwrite its fields in place.
         */
        protected String issuer;
        protected String userID;
        protected String description;
        protected String detainedUntil;
        protected boolean isActive;
        protected int faultyConsecutiveLogins;
        protected String lastFaultyLogin;
        protected String lastActivation;
        protected String lastActivatedBy;
        protected String lastDeactivation;
        protected String lastDeactivatedBy;
        protected String dateOfCreation;
        protected String userCreatedBy;
        protected String dateOfDeletion;
        protected String userDeletedBy;

        public String getIssuer()
        {
            return issuer;
        }

        public void setIssuer(String issuer)
        {
            this.issuer = issuer;
        }

        public String getUserID()
        {
            return userID;
        }

        public void setUserID(String userID)
        {
            this.userID = userID;
        }

        public String getDescription()
        {
            return description;
        }

        public void setDescription(String description)
        {
            this.description = description;
        }

        public String getDetainedUntil()
        {
            return detainedUntil;
        }

        public void setDetainedUntil(String detainedUntil)
        {
            this.detainedUntil = detainedUntil;
        }

        public boolean isActive()
        {
            return isActive;
        }

        public void setActive(boolean isActive)
        {
            this.isActive = isActive;
        }

        public int getFaultyConsecutiveLogins()
        {
            return faultyConsecutiveLogins;
        }

        public void setFaultyConsecutiveLogins(int faultyConsecutiveLogins)
        {
            this.faultyConsecutiveLogins = faultyConsecutiveLogins;
        }

        public String getLastFaultyLogin()
        {
            return lastFaultyLogin;
        }

        public void setLastFaultyLogin(String lastFaultyLogin)
        {
            this.lastFaultyLogin = lastFaultyLogin;
        }

        public String getLastActivation()
        {
            return lastActivation;
        }

        public void setLastActivation(String lastActivation)
        {
            this.lastActivation = lastActivation;
        }

        public String getLastActivatedBy()
        {
            return lastActivatedBy;
        }

        public void setLastActivatedBy(String lastActivatedBy)
        {
            this.lastActivatedBy = lastActivatedBy;
        }

        public String getLastDeactivation()
        {
            return lastDeactivation;
        }

        public void setLastDeactivation(String lastDeactivation)
        {
            this.lastDeactivation = lastDeactivation;
        }

        public String getLastDeactivatedBy()
        {
            return lastDeactivatedBy;
        }

        public void setLastDeactivatedBy(String lastDeactivatedBy)
        {
            this.lastDeactivatedBy = lastDeactivatedBy;
        }

        public String getDateOfCreation()
        {
            return dateOfCreation;
        }

        public void setDateOfCreation(String dateOfCreation)
        {
            this.dateOfCreation = dateOfCreation;
        }

        public String getUserCreatedBy()
        {
            return userCreatedBy;
        }

        public void setUserCreatedBy(String userCreatedBy)
        {
            this.userCreatedBy = userCreatedBy;
        }

        public String getDateOfDeletion()
        {
            return dateOfDeletion;
        }

        public void setDateOfDeletion(String dateOfDeletion)
        {
            this.dateOfDeletion = dateOfDeletion;
        }

        public String getUserDeletedBy()
        {
            return userDeletedBy;
        }

        public void setUserDeletedBy(String userDeletedBy)
        {
            this.userDeletedBy = userDeletedBy;
        }
    }

    /**
     * This method gets more info about a specific user.
     *
     * @param userIssuer     User issuer (up to 24 chars)
     * @param userID         User ID (up to 24 chars)
     * @param state          State (integer). <code>STATE_CURRENT</code> (current) or <code>STATE_HISTORY</code> (history)
     * @param dateOfDeletion Date when the user was deleted (Maximum 19 chars)
     * @param sessionID      sessionID (up to 16 chars)
     * @param auditID        auditID (up to 80 chars)
     * @param userInfo       UserInfo to fill with the information.
     * @return The return code.
     */
    public int getUserInfo(String userIssuer, String userID, int state, String dateOfDeletion, String sessionID, String auditID, UserInfo userInfo)
            throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {
        byte[] sndMsg = MessageBuilder.getUserInfo(userIssuer, userID, state, dateOfDeletion, sessionID, auditID);
        int result = doMethod(sndMsg);
        if (successful(result))
        {
            // If the server reports success with no parameters, userInfo is left exactly as the
            // caller passed it in, issuer and user ID included.
            if (tlvrcv.getNrReturnParameters() != 0)
            {
                ReturnParameter[] returnParameters = tlvrcv.getReturnParameters();
                try
                {
                    int p = 0;
                    // Issuer and user ID are copied from the arguments, not read from the reply.
                    userInfo.issuer = userIssuer;
                    userInfo.userID = userID;
                    // The reply has thirteen positional parameters in this fixed order. Fewer
                    // throw ArrayIndexOutOfBoundsException, and moving one line shifts every later
                    // field.
                    userInfo.description = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    userInfo.detainedUntil = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    // Only the exact string "1" sets isActive.
                    userInfo.isActive = new String(returnParameters[p++].getValue(), "ISO-8859-1").equals("1");
                    // Counts parse as decimal ints. A non-numeric value throws
                    // NumberFormatException, and the fields before it have already been
                    // overwritten.
                    userInfo.faultyConsecutiveLogins = Integer.parseInt(new String(returnParameters[p++].getValue(), "ISO-8859-1"));
                    userInfo.lastFaultyLogin = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    userInfo.lastActivation = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    userInfo.lastActivatedBy = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    userInfo.lastDeactivation = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    userInfo.lastDeactivatedBy = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    userInfo.dateOfCreation = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    userInfo.userCreatedBy = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    userInfo.dateOfDeletion = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    userInfo.userDeletedBy = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                } catch (UnsupportedEncodingException uee)
                {
                    throw new BadResponseException(uee.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * This class contains a card number and other information about that card.
     *
     * @see #getCardInfo(String, String, String, int, String, String, String, CardInfo)
     * @see #getAllUserInfo(String, String, int, String, int, String, String, AllUserInfo)
     */
    public static class CardInfo implements Serializable
    {
        /**
         * Filled in place by getCardInfo or, inside AllCardInfo, by getAllUserInfo. The fields not
         * set by the reply are copied from arguments or from the enclosing user.
         */
        protected String issuer;
        protected String userID;
        protected String cardNumber;
        protected String expireDate;
        protected String subIssuer;
        protected String description;
        protected boolean isExpired;
        protected boolean isLocked;
        protected int locks;
        protected String lastLock;
        protected String lastLockedBy;
        protected int unlocks;
        protected String lastUnlock;
        protected String lastUnlockedBy;
        protected String dateOfCreation;
        protected String cardCreatedBy;
        protected String dateOfAssociation;
        protected String cardAssociatedBy;
        protected String dateOfActivation;
        protected String cardActivatedBy;
        protected String dateOfDeletion;
        protected String cardDeletedBy;

        public String getIssuer()
        {
            return issuer;
        }

        public void setIssuer(String issuer)
        {
            this.issuer = issuer;
        }

        public String getUserID()
        {
            return userID;
        }

        public void setUserID(String userID)
        {
            this.userID = userID;
        }

        public String getCardNumber()
        {
            return cardNumber;
        }

        public void setCardNumber(String cardNumber)
        {
            this.cardNumber = cardNumber;
        }

        public String getExpireDate()
        {
            return expireDate;
        }

        public void setExpireDate(String expireDate)
        {
            this.expireDate = expireDate;
        }

        public String getSubIssuer()
        {
            return subIssuer;
        }

        public void setSubIssuer(String subIssuer)
        {
            this.subIssuer = subIssuer;
        }

        public String getDescription()
        {
            return description;
        }

        public void setDescription(String description)
        {
            this.description = description;
        }

        public boolean isExpired()
        {
            return isExpired;
        }

        public void setExpired(boolean isExpired)
        {
            this.isExpired = isExpired;
        }

        public boolean isLocked()
        {
            return isLocked;
        }

        public void setLocked(boolean isLocked)
        {
            this.isLocked = isLocked;
        }

        public int getLocks()
        {
            return locks;
        }

        public void setLocks(int locks)
        {
            this.locks = locks;
        }

        public String getLastLock()
        {
            return lastLock;
        }

        public void setLastLock(String lastLock)
        {
            this.lastLock = lastLock;
        }

        public String getLastLockedBy()
        {
            return lastLockedBy;
        }

        public void setLastLockedBy(String lastLockedBy)
        {
            this.lastLockedBy = lastLockedBy;
        }

        public int getUnlocks()
        {
            return unlocks;
        }

        public void setUnlocks(int unlocks)
        {
            this.unlocks = unlocks;
        }

        public String getLastUnlock()
        {
            return lastUnlock;
        }

        public void setLastUnlock(String lastUnlock)
        {
            this.lastUnlock = lastUnlock;
        }

        public String getLastUnlockedBy()
        {
            return lastUnlockedBy;
        }

        public void setLastUnlockedBy(String lastUnlockedBy)
        {
            this.lastUnlockedBy = lastUnlockedBy;
        }

        public String getDateOfCreation()
        {
            return dateOfCreation;
        }

        public void setDateOfCreation(String dateOfCreation)
        {
            this.dateOfCreation = dateOfCreation;
        }

        public String getCardCreatedBy()
        {
            return cardCreatedBy;
        }

        public void setCardCreatedBy(String cardCreatedBy)
        {
            this.cardCreatedBy = cardCreatedBy;
        }

        public String getDateOfAssociation()
        {
            return dateOfAssociation;
        }

        public void setDateOfAssociation(String dateOfAssociation)
        {
            this.dateOfAssociation = dateOfAssociation;
        }

        public String getCardAssociatedBy()
        {
            return cardAssociatedBy;
        }

        public void setCardAssociatedBy(String cardAssociatedBy)
        {
            this.cardAssociatedBy = cardAssociatedBy;
        }

        public String getDateOfActivation()
        {
            return dateOfActivation;
        }

        public void setDateOfActivation(String dateOfActivation)
        {
            this.dateOfActivation = dateOfActivation;
        }

        public String getCardActivatedBy()
        {
            return cardActivatedBy;
        }

        public void setCardActivatedBy(String cardActivatedBy)
        {
            this.cardActivatedBy = cardActivatedBy;
        }

        public String getDateOfDeletion()
        {
            return dateOfDeletion;
        }

        public void setDateOfDeletion(String dateOfDeletion)
        {
            this.dateOfDeletion = dateOfDeletion;
        }

        public String getCardDeletedBy()
        {
            return cardDeletedBy;
        }

        public void setCardDeletedBy(String cardDeletedBy)
        {
            this.cardDeletedBy = cardDeletedBy;
        }
    }

    /**
     * This method gets more info about a specific card.
     *
     * @param userIssuer     User issuer (up to 24 chars)
     * @param cardNumber     Card number (up to 24 chars)
     * @param expireDate     Expiration date (8 chars, has format YYYYMMDD)
     * @param state          State (integer). <code>STATE_CURRENT</code> (current) or <code>STATE_HISTORY</code> (history)
     * @param dateOfDeletion Date when the card was deleted (Maximum 19 chars)
     * @param sessionID      sessionID (up to 16 chars)
     * @param auditID        auditID (up to 80 chars)
     * @param cardInfo       CardInfo to fill with the information.
     * @return The return code.
     */
    public int getCardInfo(String userIssuer, String cardNumber, String expireDate, int state, String dateOfDeletion, String sessionID, String auditID, CardInfo cardInfo)
            throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {
        byte[] sndMsg = MessageBuilder.getCardInfo(userIssuer, cardNumber, expireDate, state, dateOfDeletion, sessionID, auditID);
        int result = doMethod(sndMsg);
        if (successful(result))
        {
            if (tlvrcv.getNrReturnParameters() != 0)
            {
                ReturnParameter[] returnParameters = tlvrcv.getReturnParameters();
                try
                {
                    int p = 0;
                    // Issuer, card number and expire date come from the arguments. The user ID is
                    // the first reply parameter.
                    cardInfo.issuer = userIssuer;
                    cardInfo.userID = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    cardInfo.cardNumber = cardNumber;
                    cardInfo.expireDate = expireDate;
                    // The reply has 19 parameters in total, read in this fixed order. Fewer throw
                    // ArrayIndexOutOfBoundsException.
                    cardInfo.subIssuer = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    cardInfo.description = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    cardInfo.isExpired = new String(returnParameters[p++].getValue(), "ISO-8859-1").equals("1");
                    cardInfo.isLocked = new String(returnParameters[p++].getValue(), "ISO-8859-1").equals("1");
                    // As with the other counts, a non-numeric value throws NumberFormatException
                    // and leaves the earlier fields overwritten.
                    cardInfo.locks = Integer.parseInt(new String(returnParameters[p++].getValue(), "ISO-8859-1"));
                    cardInfo.lastLock = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    cardInfo.lastLockedBy = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    cardInfo.unlocks = Integer.parseInt(new String(returnParameters[p++].getValue(), "ISO-8859-1"));
                    cardInfo.lastUnlock = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    cardInfo.lastUnlockedBy = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    cardInfo.dateOfCreation = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    cardInfo.cardCreatedBy = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    cardInfo.dateOfAssociation = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    cardInfo.cardAssociatedBy = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    cardInfo.dateOfActivation = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    cardInfo.cardActivatedBy = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    cardInfo.dateOfDeletion = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    cardInfo.cardDeletedBy = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                } catch (UnsupportedEncodingException uee)
                {
                    throw new BadResponseException(uee.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * This class contains a gid, associated with a card number and user ID plus
     * additional info about the gid.
     *
     * @see #getGidInfo(String, String, String, int, String, String, String, GidInfo)
     * @see #getAllUserInfo(String, String, int, String, int, String, String, AllUserInfo)
     */
    public static class GidInfo implements Serializable
    {
        /**
         * attemptedLogins and lastAttemptedLogin are never sent by the server. The parsers derive
         * them from the good and bad login fields.
         */
        protected String userID;
        protected String gidVersion;
        protected String gidType;
        protected String cardNumber;
        protected String dateOfExpiration;
        protected String detainedUntil;
        protected boolean isLocked;
        protected boolean isWrapped;
        protected boolean isTooManyUnlocks;
        protected int otpsLeft;
        protected String otpExpirationTime;
        protected int faultyConsecutiveLogins;
        protected int attemptedLogins;
        protected int goodLogins;
        protected int badLogins;
        protected String lastAttemptedLogin;
        protected String lastGoodLogin;
        protected String lastBadLogin;
        protected int locks;
        protected String lastLock;
        protected String lastLockedBy;
        protected int unlocks;
        protected String lastUnlock;
        protected String lastUnlockedBy;
        protected int faultyUnlockAttempts;
        protected String lastUnlockAttempt;
        protected String lastUnlockAttemptedBy;
        protected String dateOfDeletion;

        public String getUserID()
        {
            return userID;
        }

        public void setUserID(String userID)
        {
            this.userID = userID;
        }

        public String getGidVersion()
        {
            return gidVersion;
        }

        public void setGidVersion(String gidVersion)
        {
            this.gidVersion = gidVersion;
        }

        public String getGidType()
        {
            return gidType;
        }

        public void setGidType(String gidType)
        {
            this.gidType = gidType;
        }

        public String getCardNumber()
        {
            return cardNumber;
        }

        public void setCardNumber(String cardNumber)
        {
            this.cardNumber = cardNumber;
        }

        public String getDateOfExpiration()
        {
            return dateOfExpiration;
        }

        public void setDateOfExpiration(String dateOfExpiration)
        {
            this.dateOfExpiration = dateOfExpiration;
        }

        public String getDetainedUntil()
        {
            return detainedUntil;
        }

        public void setDetainedUntil(String detainedUntil)
        {
            this.detainedUntil = detainedUntil;
        }

        public boolean isLocked()
        {
            return isLocked;
        }

        public void setLocked(boolean isLocked)
        {
            this.isLocked = isLocked;
        }

        public boolean isWrapped()
        {
            return isWrapped;
        }

        public void setWrapped(boolean isWrapped)
        {
            this.isWrapped = isWrapped;
        }

        public boolean isTooManyUnlocks()
        {
            return isTooManyUnlocks;
        }

        public void setTooManyUnlocks(boolean isTooManyUnlocks)
        {
            this.isTooManyUnlocks = isTooManyUnlocks;
        }

        public int getOtpsLeft()
        {
            return otpsLeft;
        }

        public void setOtpsLeft(int otpsLeft)
        {
            this.otpsLeft = otpsLeft;
        }

        public String getOtpExpirationTime()
        {
            return otpExpirationTime;
        }

        public void setOtpExpirationTime(String otpExpirationTime)
        {
            this.otpExpirationTime = otpExpirationTime;
        }

        public int getFaultyConsecutiveLogins()
        {
            return faultyConsecutiveLogins;
        }

        public void setFaultyConsecutiveLogins(int faultyConsecutiveLogins)
        {
            this.faultyConsecutiveLogins = faultyConsecutiveLogins;
        }

        public int getAttemptedLogins()
        {
            return attemptedLogins;
        }

        public void setAttemptedLogins(int attemptedLogins)
        {
            this.attemptedLogins = attemptedLogins;
        }

        public int getGoodLogins()
        {
            return goodLogins;
        }

        public void setGoodLogins(int goodLogins)
        {
            this.goodLogins = goodLogins;
        }

        public int getBadLogins()
        {
            return badLogins;
        }

        public void setBadLogins(int badLogins)
        {
            this.badLogins = badLogins;
        }

        public String getLastAttemptedLogin()
        {
            return lastAttemptedLogin;
        }

        public void setLastAttemptedLogin(String lastAttemptedLogin)
        {
            this.lastAttemptedLogin = lastAttemptedLogin;
        }

        public String getLastGoodLogin()
        {
            return lastGoodLogin;
        }

        public void setLastGoodLogin(String lastGoodLogin)
        {
            this.lastGoodLogin = lastGoodLogin;
        }

        public String getLastBadLogin()
        {
            return lastBadLogin;
        }

        public void setLastBadLogin(String lastBadLogin)
        {
            this.lastBadLogin = lastBadLogin;
        }

        public int getLocks()
        {
            return locks;
        }

        public void setLocks(int locks)
        {
            this.locks = locks;
        }

        public String getLastLock()
        {
            return lastLock;
        }

        public void setLastLock(String lastLock)
        {
            this.lastLock = lastLock;
        }

        public String getLastLockedBy()
        {
            return lastLockedBy;
        }

        public void setLastLockedBy(String lastLockedBy)
        {
            this.lastLockedBy = lastLockedBy;
        }

        public int getUnlocks()
        {
            return unlocks;
        }

        public void setUnlocks(int unlocks)
        {
            this.unlocks = unlocks;
        }

        public String getLastUnlock()
        {
            return lastUnlock;
        }

        public void setLastUnlock(String lastUnlock)
        {
            this.lastUnlock = lastUnlock;
        }

        public String getLastUnlockedBy()
        {
            return lastUnlockedBy;
        }

        public void setLastUnlockedBy(String lastUnlockedBy)
        {
            this.lastUnlockedBy = lastUnlockedBy;
        }

        public int getFaultyUnlockAttempts()
        {
            return faultyUnlockAttempts;
        }

        public void setFaultyUnlockAttempts(int faultyUnlockAttempts)
        {
            this.faultyUnlockAttempts = faultyUnlockAttempts;
        }

        public String getLastUnlockAttempt()
        {
            return lastUnlockAttempt;
        }

        public void setLastUnlockAttempt(String lastUnlockAttempt)
        {
            this.lastUnlockAttempt = lastUnlockAttempt;
        }

        public String getLastUnlockAttemptedBy()
        {
            return lastUnlockAttemptedBy;
        }

        public void setLastUnlockAttemptedBy(String lastUnlockAttemptedBy)
        {
            this.lastUnlockAttemptedBy = lastUnlockAttemptedBy;
        }

        public String getDateOfDeletion()
        {
            return dateOfDeletion;
        }

        public void setDateOfDeletion(String dateOfDeletion)
        {
            this.dateOfDeletion = dateOfDeletion;
        }
    }

    /**
     * This method gets more info about a specific generator.
     *
     * @param userIssuer     User issuer (up to 24 chars)
     * @param userID         User ID (up to 24 chars)
     * @param gidVersion     GID Version (up to 2 chars)
     * @param state          State (integer). <code>STATE_CURRENT</code> (current) or <code>STATE_HISTORY</code> (history)
     * @param dateOfDeletion Date when the generator was deleted (Maximum 19 chars)
     * @param sessionID      sessionID (up to 16 chars)
     * @param auditID        auditID (up to 80 chars)
     * @param gidInfo        GidInfo to fill with the information.
     * @return The return code.
     */
    public int getGidInfo(String userIssuer, String userID, String gidVersion, int state, String dateOfDeletion, String sessionID, String auditID, GidInfo gidInfo)
            throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {
        byte[] sndMsg = MessageBuilder.getGidInfo(userIssuer, userID, gidVersion, state, dateOfDeletion, sessionID, auditID);
        int result = doMethod(sndMsg);
        if (successful(result))
        {
            if (tlvrcv.getNrReturnParameters() != 0)
            {
                ReturnParameter[] returnParameters = tlvrcv.getReturnParameters();
                try
                {
                    int p = 0;
                    // User ID and GID version come from the arguments. Card number and expiry come
                    // from the reply.
                    gidInfo.userID = userID;
                    gidInfo.gidVersion = gidVersion;
                    // The reply has 24 positional parameters in this fixed order. Fewer throw
                    // ArrayIndexOutOfBoundsException, and moving one line shifts every later
                    // field.
                    gidInfo.gidType = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    gidInfo.cardNumber = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    gidInfo.dateOfExpiration = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    gidInfo.detainedUntil = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    gidInfo.isLocked = new String(returnParameters[p++].getValue(), "ISO-8859-1").equals("1");
                    gidInfo.isWrapped = new String(returnParameters[p++].getValue(), "ISO-8859-1").equals("1");
                    gidInfo.isTooManyUnlocks = new String(returnParameters[p++].getValue(), "ISO-8859-1").equals("1");
                    gidInfo.otpsLeft = Integer.parseInt(new String(returnParameters[p++].getValue(), "ISO-8859-1"));
                    gidInfo.otpExpirationTime = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    gidInfo.faultyConsecutiveLogins = Integer.parseInt(new String(returnParameters[p++].getValue(), "ISO-8859-1"));
                    gidInfo.goodLogins = Integer.parseInt(new String(returnParameters[p++].getValue(), "ISO-8859-1"));
                    gidInfo.badLogins = Integer.parseInt(new String(returnParameters[p++].getValue(), "ISO-8859-1"));
                    gidInfo.lastGoodLogin = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    gidInfo.lastBadLogin = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    gidInfo.locks = Integer.parseInt(new String(returnParameters[p++].getValue(), "ISO-8859-1"));
                    gidInfo.lastLock = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    gidInfo.lastLockedBy = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    gidInfo.unlocks = Integer.parseInt(new String(returnParameters[p++].getValue(), "ISO-8859-1"));
                    gidInfo.lastUnlock = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    gidInfo.lastUnlockedBy = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    gidInfo.faultyUnlockAttempts = Integer.parseInt(new String(returnParameters[p++].getValue(), "ISO-8859-1"));
                    gidInfo.lastUnlockAttempt = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    gidInfo.lastUnlockAttemptedBy = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    gidInfo.dateOfDeletion = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    // Not read from the reply but derived, e.g. 7 good + 2 bad = 9.
                    gidInfo.attemptedLogins = gidInfo.goodLogins + gidInfo.badLogins;
                    // The later of the two timestamps by string order. An empty value sorts first
                    // and loses, and on equal strings lastBadLogin is taken.
                    gidInfo.lastAttemptedLogin = gidInfo.lastGoodLogin.compareTo(gidInfo.lastBadLogin) > 0 ? gidInfo.lastGoodLogin : gidInfo.lastBadLogin;
                } catch (UnsupportedEncodingException uee)
                {
                    throw new BadResponseException(uee.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * This class contains a password, associated with a user ID plus
     * additional info about the password.
     *
     * @see #getPasswordInfo(String, String, int, String, String, String, PwdInfo)
     * @see #getAllUserInfo(String, String, int, String, int, String, String, AllUserInfo)
     */
    public static class PwdInfo implements Serializable
    {
        /**
         * As in GidInfo, attemptedLogins and lastAttemptedLogin are derived by the parsers, not
         * read.
         */
        protected String userID;
        protected boolean isLocked;
        protected int faultyConsecutiveLogins;
        protected int attemptedLogins;
        protected int goodLogins;
        protected int badLogins;
        protected String lastAttemptedLogin;
        protected String lastGoodLogin;
        protected String lastBadLogin;
        protected int locks;
        protected String lastLock;
        protected String lastLockedBy;
        protected int unlocks;
        protected String lastUnlock;
        protected String lastUnlockedBy;
        protected String dateOfDeletion;
        protected String pwdDeletedBy;

        public String getUserID()
        {
            return userID;
        }

        public void setUserID(String userID)
        {
            this.userID = userID;
        }

        public boolean isLocked()
        {
            return isLocked;
        }

        public void setLocked(boolean isLocked)
        {
            this.isLocked = isLocked;
        }

        public int getFaultyConsecutiveLogins()
        {
            return faultyConsecutiveLogins;
        }

        public void setFaultyConsecutiveLogins(int faultyConsecutiveLogins)
        {
            this.faultyConsecutiveLogins = faultyConsecutiveLogins;
        }

        public int getAttemptedLogins()
        {
            return attemptedLogins;
        }

        public void setAttemptedLogins(int attemptedLogins)
        {
            this.attemptedLogins = attemptedLogins;
        }

        public int getGoodLogins()
        {
            return goodLogins;
        }

        public void setGoodLogins(int goodLogins)
        {
            this.goodLogins = goodLogins;
        }

        public int getBadLogins()
        {
            return badLogins;
        }

        public void setBadLogins(int badLogins)
        {
            this.badLogins = badLogins;
        }

        public String getLastAttemptedLogin()
        {
            return lastAttemptedLogin;
        }

        public void setLastAttemptedLogin(String lastAttemptedLogin)
        {
            this.lastAttemptedLogin = lastAttemptedLogin;
        }

        public String getLastGoodLogin()
        {
            return lastGoodLogin;
        }

        public void setLastGoodLogin(String lastGoodLogin)
        {
            this.lastGoodLogin = lastGoodLogin;
        }

        public String getLastBadLogin()
        {
            return lastBadLogin;
        }

        public void setLastBadLogin(String lastBadLogin)
        {
            this.lastBadLogin = lastBadLogin;
        }

        public int getLocks()
        {
            return locks;
        }

        public void setLocks(int locks)
        {
            this.locks = locks;
        }

        public String getLastLock()
        {
            return lastLock;
        }

        public void setLastLock(String lastLock)
        {
            this.lastLock = lastLock;
        }

        public String getLastLockedBy()
        {
            return lastLockedBy;
        }

        public void setLastLockedBy(String lastLockedBy)
        {
            this.lastLockedBy = lastLockedBy;
        }

        public int getUnlocks()
        {
            return unlocks;
        }

        public void setUnlocks(int unlocks)
        {
            this.unlocks = unlocks;
        }

        public String getLastUnlock()
        {
            return lastUnlock;
        }

        public void setLastUnlock(String lastUnlock)
        {
            this.lastUnlock = lastUnlock;
        }

        public String getLastUnlockedBy()
        {
            return lastUnlockedBy;
        }

        public void setLastUnlockedBy(String lastUnlockedBy)
        {
            this.lastUnlockedBy = lastUnlockedBy;
        }

        public String getDateOfDeletion()
        {
            return dateOfDeletion;
        }

        public void setDateOfDeletion(String dateOfDeletion)
        {
            this.dateOfDeletion = dateOfDeletion;
        }

        public String getPwdDeletedBy()
        {
            return pwdDeletedBy;
        }

        public void setPwdDeletedBy(String pwdDeletedBy)
        {
            this.pwdDeletedBy = pwdDeletedBy;
        }
    }

    /**
     * This method gets more info about a specific password.
     *
     * @param userIssuer     User issuer (up to 24 chars)
     * @param userID         The user ID (up to 24 chars) which password is required about
     * @param state          State (integer). <code>STATE_CURRENT</code> (current) or <code>STATE_HISTORY</code> (history)
     * @param dateOfDeletion Date when the password was deleted (Maximum 19 chars)
     * @param sessionID      sessionID (up to 16 chars)
     * @param auditID        auditID (up to 80 chars)
     * @param pwdInfo        PwdInfo to fill with the information.
     * @return The return code.
     */
    public int getPasswordInfo(String userIssuer, String userID, int state, String dateOfDeletion, String sessionID, String auditID, PwdInfo pwdInfo)
            throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {
        byte[] sndMsg = MessageBuilder.getPasswordInfo(userIssuer, userID, state, dateOfDeletion, sessionID, auditID);
        int result = doMethod(sndMsg);
        if (successful(result))
        {
            if (tlvrcv.getNrReturnParameters() != 0)
            {
                ReturnParameter[] returnParameters = tlvrcv.getReturnParameters();
                try
                {
                    int p = 0;
                    // The user ID comes from the argument, not the reply.
                    pwdInfo.userID = userID;
                    // The reply has 14 positional parameters in this fixed order, the first being
                    // the lock flag where only "1" means locked.
                    pwdInfo.isLocked = new String(returnParameters[p++].getValue(), "ISO-8859-1").equals("1");
                    pwdInfo.faultyConsecutiveLogins = Integer.parseInt(new String(returnParameters[p++].getValue(), "ISO-8859-1"));
                    pwdInfo.goodLogins = Integer.parseInt(new String(returnParameters[p++].getValue(), "ISO-8859-1"));
                    pwdInfo.badLogins = Integer.parseInt(new String(returnParameters[p++].getValue(), "ISO-8859-1"));
                    pwdInfo.lastGoodLogin = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    pwdInfo.lastBadLogin = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    pwdInfo.locks = Integer.parseInt(new String(returnParameters[p++].getValue(), "ISO-8859-1"));
                    pwdInfo.lastLock = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    pwdInfo.lastLockedBy = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    pwdInfo.unlocks = Integer.parseInt(new String(returnParameters[p++].getValue(), "ISO-8859-1"));
                    pwdInfo.lastUnlock = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    pwdInfo.lastUnlockedBy = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    pwdInfo.dateOfDeletion = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    pwdInfo.pwdDeletedBy = new String(returnParameters[p++].getValue(), "ISO-8859-1");
                    // Derived in the same way as for generators; goodLogins and badLogins must be
                    // parsed before this line.
                    pwdInfo.attemptedLogins = pwdInfo.goodLogins + pwdInfo.badLogins;
                    // Same rule as for generators: the later string wins, with lastBadLogin on a
                    // tie.
                    pwdInfo.lastAttemptedLogin = pwdInfo.lastGoodLogin.compareTo(pwdInfo.lastBadLogin) > 0 ? pwdInfo.lastGoodLogin : pwdInfo.lastBadLogin;
                } catch (UnsupportedEncodingException uee)
                {
                    throw new BadResponseException(uee.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * This class represents a history list entry. Only the getXX() reader methods can be
     * used, the class does not provide any public constructor(s) nor any writer methods.
     *
     * @see HistoryList
     */
    public static final class HistoryEntry
    {
        /**
         * Filled only by getUserHistory from one fixed-width record.
         */
        private String timeAndDate;
        private char method;
        private int returnCode;
        private String operator;
        private String opGidVer;
        private String user;
        private String userGidVer;
        private String methodDependent;

        private HistoryEntry()
        {
        }

        public String getTimeAndDate()
        {
            return timeAndDate;
        }

        public char getMethod()
        {
            return method;
        }

        public int getReturnCode()
        {
            return returnCode;
        }

        public String getOperator()
        {
            return operator;
        }

        public String getOpGidVer()
        {
            return opGidVer;
        }

        public String getUser()
        {
            return user;
        }

        public String getUserGidVer()
        {
            return userGidVer;
        }

        public String getMethodDependent()
        {
            return methodDependent;
        }
    }

    /**
     * Output holder for getUserHistory. entries is null until filled and an empty array after a
     * failure code; getEntry throws outside 0..length-1.
     */
    public static final class HistoryList
    {
        /**
         * True when the reply's additional info is "01", i.e. the history is incomplete.
         */
        private boolean isNotAllEntries;
        private HistoryEntry[] entries;

        public boolean isNotAllEntries()
        {
            return isNotAllEntries;
        }

        public HistoryEntry[] getEntries()
        {
            return entries;
        }

        public HistoryEntry getEntry(int idx)
        {
            return entries[idx];
        }
    }

    /**
     * Sends a UserHistory message and returns a return code.
     * Get user history.
     *
     * @param userIssuer  UserIssuer (up to 24 chars)
     * @param userID      UserID (up to 24 chars)
     * @param fromDate    Start date (UTC "YYYYMMDD hh:mm:ss" or part thereof).
     * @param toDate      End date (UTC "YYYYMMDD hh:mm:ss" or part thereof).
     * @param sessionID   sessionID (up to 16 chars)
     * @param auditID     auditID (up to 80 chars)
     * @param historyList Output <code>HistoryList</code> object.
     * @return the return code
     */
    public int getUserHistory(String userIssuer, String userID, String fromDate, String toDate, String sessionID, String auditID, HistoryList historyList)
            throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {
        byte[] sndMsg = MessageBuilder.getUserHistory(userIssuer, userID, fromDate, toDate, sessionID, auditID);
        int result = doMethod(sndMsg);
        // Same handling as getCardList: empty entries on a failure code, with isNotAllEntries not
        // cleared.
        if (!successful(result))
        {
            historyList.entries = new HistoryEntry[0];
            return result;
        }

        ReturnParameter[] returnParameters = tlvrcv.getReturnParameters();
        historyList.isNotAllEntries = tlvrcv.getAdditionalInfo().equals("01");
        historyList.entries = new HistoryEntry[returnParameters.length];
        String paramValue;
        for (int i = 0; i < returnParameters.length; i++)
        {
            try
            {
                paramValue = new String(returnParameters[i].getValue(), "ISO-8859-1");
            } catch (UnsupportedEncodingException uee)
            {
                throw new BadResponseException(uee.getMessage());
            }
            historyList.entries[i] = new HistoryEntry();
            // The record is 114 characters. Time and date 0-19 (kept untrimmed), method letter 19,
            // two-digit return code 20-22, operator 22-46, operator GID version 46-48, user 48-72,
            // user GID version 72-74, method-dependent data 74-114.
            historyList.entries[i].timeAndDate = paramValue.substring(0, 19);
            // A single letter; methodToText gives its name.
            historyList.entries[i].method = paramValue.charAt(19);
            // Two digits, e.g. "15" parses to 15. getReturncodeExplanation turns the number into
            // text.
            historyList.entries[i].returnCode = Integer.parseInt(paramValue.substring(20, 22));
            historyList.entries[i].operator = paramValue.substring(22, 46).trim();
            historyList.entries[i].opGidVer = paramValue.substring(46, 48).trim();
            historyList.entries[i].user = paramValue.substring(48, 72).trim();
            historyList.entries[i].userGidVer = paramValue.substring(72, 74).trim();
            historyList.entries[i].methodDependent = paramValue.substring(74, 114).trim();
        }
        return result;
    }

    /**
     * This class reflects all info of a user except persistent objects.
     *
     * @see #getAllUserInfo(String, String, int, String, int, String, String, AllUserInfo)
     */
    public static final class AllUserInfo implements Serializable
    {
        /**
         * Starts non-null. getAllUserInfo writes into this object rather than replacing it.
         */
        protected UserInfo userInfo = new UserInfo();

        public UserInfo getUserInfo()
        {
            return userInfo;
        }

        public void setUserInfo(UserInfo userInfo)
        {
            this.userInfo = userInfo;
        }

        /**
         * Holds AllCardInfo elements when filled by getAllUserInfo.
         */
        protected ArrayList cards = new ArrayList();

        public ArrayList getCards()
        {
            return cards;
        }

        public void setCards(ArrayList cards)
        {
            this.cards = cards;
        }

        /**
         * Holds PwdInfo elements when filled by getAllUserInfo.
         */
        protected ArrayList passwords = new ArrayList();

        public ArrayList getPasswords()
        {
            return passwords;
        }

        public void setPasswords(ArrayList passwords)
        {
            this.passwords = passwords;
        }
    }

    /**
     * One card together with its generators. cardInfo starts non-null and is written in place by
     * getAllUserInfo.
     */
    public static final class AllCardInfo implements Serializable
    {
        protected CardInfo cardInfo = new CardInfo();

        public CardInfo getCardInfo()
        {
            return cardInfo;
        }

        public void setCardInfo(CardInfo cardInfo)
        {
            this.cardInfo = cardInfo;
        }

        /**
         * Holds GidInfo elements, each inheriting user ID, card number and expiry from this card.
         */
        protected ArrayList gids = new ArrayList();

        public ArrayList getGids()
        {
            return gids;
        }

        public void setGids(ArrayList gids)
        {
            this.gids = gids;
        }
    }

    /**
     * Gets all info of a user except persistent objects.
     *
     * @param userIssuer     User issuer (up to 24 chars)
     * @param userID         The user ID (up to 24 chars)
     * @param states         State selection (integer)
     * @param dateOfDeletion Date when the user was deleted (Maximum 19 chars)
     * @param devices        Device selection (integer)
     * @param sessionID      sessionID (up to 16 chars)
     * @param auditID        auditID (up to 80 chars)
     * @param allUserInfo    AllUserInfo to fill with the information.
     * @return the return code
     */
    public int getAllUserInfo(String userIssuer, String userID, int states, String dateOfDeletion, int devices, String sessionID, String auditID, AllUserInfo allUserInfo)
            throws MessageBuilderException, FilterException, BadResponseException, SocketErrorException
    {
        byte[] sndMsg = MessageBuilder.getAllUserInfo(userIssuer, userID, states, dateOfDeletion, devices, sessionID, auditID);
        int result = doMethod(sndMsg);
        if (successful(result))
        {
            if (tlvrcv.getNrReturnParameters() != 0)
            {
                String usrData;
                try
                {
                    usrData = new String(tlvrcv.getReturnParameters()[0].getValue(), "ISO-8859-1");
                } catch (UnsupportedEncodingException uee)
                {
                    throw new BadResponseException(uee.getMessage());
                }
                // The whole tree comes as one tab-separated string in the first return parameter
                // and is read strictly in order. It holds 14 user tokens, then a card count. Each
                // card has 20 card tokens, a generator count and 23 tokens per generator. Last
                // come a password count and 14 tokens per password. One card with two generators
                // and one password is 14 + 1 + 20 + 1 + 2*23 + 1 + 14 = 97 tokens. Adding or
                // moving one token shifts every field after it.
                EmptyStringTokenizer tokens = new EmptyStringTokenizer(usrData, '\t');
                // The issuer comes from the argument but the user ID is the first token of the
                // reply. getUserInfo does the opposite and copies the user ID from its argument.
                allUserInfo.userInfo.issuer = userIssuer;
                allUserInfo.userInfo.userID = tokens.nextToken();
                allUserInfo.userInfo.description = tokens.nextToken();
                allUserInfo.userInfo.detainedUntil = tokens.nextToken();
                allUserInfo.userInfo.isActive = tokens.nextToken().equals("1");
                allUserInfo.userInfo.faultyConsecutiveLogins = Integer.parseInt(tokens.nextToken());
                allUserInfo.userInfo.lastFaultyLogin = tokens.nextToken();
                allUserInfo.userInfo.lastActivation = tokens.nextToken();
                allUserInfo.userInfo.lastActivatedBy = tokens.nextToken();
                allUserInfo.userInfo.lastDeactivation = tokens.nextToken();
                allUserInfo.userInfo.lastDeactivatedBy = tokens.nextToken();
                allUserInfo.userInfo.dateOfCreation = tokens.nextToken();
                allUserInfo.userInfo.userCreatedBy = tokens.nextToken();
                allUserInfo.userInfo.dateOfDeletion = tokens.nextToken();
                allUserInfo.userInfo.userDeletedBy = tokens.nextToken();
                // Each count is parsed as a decimal int. A non-numeric token throws
                // NumberFormatException, which is not wrapped, and everything parsed before it
                // stays in allUserInfo.
                int itemCount = Integer.parseInt(tokens.nextToken());
                for (int i = 0; i < itemCount; i++)
                {
                    AllCardInfo cardInfo = new AllCardInfo();
                    // The card's issuer and user ID are not sent per card. They are inherited from
                    // the user parsed above.
                    cardInfo.cardInfo.issuer = allUserInfo.userInfo.issuer;
                    cardInfo.cardInfo.userID = allUserInfo.userInfo.userID;
                    cardInfo.cardInfo.cardNumber = tokens.nextToken();
                    cardInfo.cardInfo.expireDate = tokens.nextToken();
                    cardInfo.cardInfo.subIssuer = tokens.nextToken();
                    cardInfo.cardInfo.description = tokens.nextToken();
                    cardInfo.cardInfo.isExpired = tokens.nextToken().equals("1");
                    cardInfo.cardInfo.isLocked = tokens.nextToken().equals("1");
                    cardInfo.cardInfo.locks = Integer.parseInt(tokens.nextToken());
                    cardInfo.cardInfo.lastLock = tokens.nextToken();
                    cardInfo.cardInfo.lastLockedBy = tokens.nextToken();
                    cardInfo.cardInfo.unlocks = Integer.parseInt(tokens.nextToken());
                    cardInfo.cardInfo.lastUnlock = tokens.nextToken();
                    cardInfo.cardInfo.lastUnlockedBy = tokens.nextToken();
                    cardInfo.cardInfo.dateOfCreation = tokens.nextToken();
                    cardInfo.cardInfo.cardCreatedBy = tokens.nextToken();
                    cardInfo.cardInfo.dateOfAssociation = tokens.nextToken();
                    cardInfo.cardInfo.cardAssociatedBy = tokens.nextToken();
                    cardInfo.cardInfo.dateOfActivation = tokens.nextToken();
                    cardInfo.cardInfo.cardActivatedBy = tokens.nextToken();
                    cardInfo.cardInfo.dateOfDeletion = tokens.nextToken();
                    cardInfo.cardInfo.cardDeletedBy = tokens.nextToken();
                    int subItemCount = Integer.parseInt(tokens.nextToken());
                    for (int j = 0; j < subItemCount; j++)
                    {
                        GidInfo gidInfo = new GidInfo();
                        // The generator's user ID, card number and expiry are inherited from the
                        // enclosing card. Each generator's own tokens start with its GID version.
                        gidInfo.userID = allUserInfo.userInfo.userID;
                        gidInfo.cardNumber = cardInfo.cardInfo.cardNumber;
                        gidInfo.dateOfExpiration = cardInfo.cardInfo.expireDate;
                        gidInfo.gidVersion = tokens.nextToken();
                        gidInfo.gidType = tokens.nextToken();
                        gidInfo.detainedUntil = tokens.nextToken();
                        gidInfo.isLocked = tokens.nextToken().equals("1");
                        gidInfo.isWrapped = tokens.nextToken().equals("1");
                        gidInfo.isTooManyUnlocks = tokens.nextToken().equals("1");
                        gidInfo.otpsLeft = Integer.parseInt(tokens.nextToken());
                        gidInfo.otpExpirationTime = tokens.nextToken();
                        gidInfo.faultyConsecutiveLogins = Integer.parseInt(tokens.nextToken());
                        gidInfo.goodLogins = Integer.parseInt(tokens.nextToken());
                        gidInfo.badLogins = Integer.parseInt(tokens.nextToken());
                        gidInfo.lastGoodLogin = tokens.nextToken();
                        gidInfo.lastBadLogin = tokens.nextToken();
                        gidInfo.locks = Integer.parseInt(tokens.nextToken());
                        gidInfo.lastLock = tokens.nextToken();
                        gidInfo.lastLockedBy = tokens.nextToken();
                        gidInfo.unlocks = Integer.parseInt(tokens.nextToken());
                        gidInfo.lastUnlock = tokens.nextToken();
                        gidInfo.lastUnlockedBy = tokens.nextToken();
                        gidInfo.faultyUnlockAttempts = Integer.parseInt(tokens.nextToken());
                        gidInfo.lastUnlockAttempt = tokens.nextToken();
                        gidInfo.lastUnlockAttemptedBy = tokens.nextToken();
                        gidInfo.dateOfDeletion = tokens.nextToken();
                        // attemptedLogins is not in the reply. It is derived, e.g. 7 good + 2 bad
                        // = 9.
                        gidInfo.attemptedLogins = gidInfo.goodLogins + gidInfo.badLogins;
                        // Picks the later timestamp by plain string order. That matches time order
                        // only when both values share one fixed-width, most-significant-first
                        // format. An empty string sorts below any non-empty one, so a missing time
                        // never wins. On equal strings lastBadLogin is taken.
                        gidInfo.lastAttemptedLogin = gidInfo.lastGoodLogin.compareTo(gidInfo.lastBadLogin) > 0 ? gidInfo.lastGoodLogin : gidInfo.lastBadLogin;
                        cardInfo.gids.add(gidInfo);
                    }
                    // A card is added only after all its generators are parsed. An exception in
                    // the middle of a card drops that card but keeps the cards added before it.
                    allUserInfo.cards.add(cardInfo);
                }
                // The count is reused for passwords. Password tokens follow the last card's last
                // generator with no marker between them.
                itemCount = Integer.parseInt(tokens.nextToken());
                for (int i = 0; i < itemCount; i++)
                {
                    PwdInfo pwdInfo = new PwdInfo();
                    pwdInfo.userID = allUserInfo.userInfo.userID;
                    pwdInfo.isLocked = tokens.nextToken().equals("1");
                    pwdInfo.faultyConsecutiveLogins = Integer.parseInt(tokens.nextToken());
                    pwdInfo.goodLogins = Integer.parseInt(tokens.nextToken());
                    pwdInfo.badLogins = Integer.parseInt(tokens.nextToken());
                    pwdInfo.lastGoodLogin = tokens.nextToken();
                    pwdInfo.lastBadLogin = tokens.nextToken();
                    pwdInfo.locks = Integer.parseInt(tokens.nextToken());
                    pwdInfo.lastLock = tokens.nextToken();
                    pwdInfo.lastLockedBy = tokens.nextToken();
                    pwdInfo.unlocks = Integer.parseInt(tokens.nextToken());
                    pwdInfo.lastUnlock = tokens.nextToken();
                    pwdInfo.lastUnlockedBy = tokens.nextToken();
                    pwdInfo.dateOfDeletion = tokens.nextToken();
                    pwdInfo.pwdDeletedBy = tokens.nextToken();
                    pwdInfo.attemptedLogins = pwdInfo.goodLogins + pwdInfo.badLogins;
                    // Same derivation as for generators: the later of the two strings, with
                    // lastBadLogin on a tie.
                    pwdInfo.lastAttemptedLogin = pwdInfo.lastGoodLogin.compareTo(pwdInfo.lastBadLogin) > 0 ? pwdInfo.lastGoodLogin : pwdInfo.lastBadLogin;
                    // The passwords list is appended to and never cleared. Reusing one AllUserInfo
                    // across calls therefore accumulates cards and passwords from every call.
                    allUserInfo.passwords.add(pwdInfo);
                }

                // Leftover tokens reject the response, but the user fields, cards and passwords
                // filled so far remain in allUserInfo.
                if (tokens.hasMoreTokens())
                {
                    throw new BadResponseException("More parameter elements than expected");
                }
            }
        }
        return result;
    }


    /**
     * Sends an TestServer message and returns a return code.
     *
     * @param sessionID SessionID (up to 16 chars)
     * @param auditID   AuditID (up to 80 chars)
     * @return the return code
     */
    public int testServer(String sessionID, String auditID) throws FilterException, MessageBuilderException, BadResponseException, SocketErrorException
    {

        byte[] sndMsg = MessageBuilder.testServer(sessionID, auditID);
        return doMethod(sndMsg);
    }

    /**
     * Gives the corresponding string meaning of a return code, e.g success (0)
     *
     * @param return_code returned from method invocation
     * @return String explaining return code.
     */
    public static String getReturncodeExplanation(int return_code)
    {
        // Codes with no case, such as 2 or 13, give "Unknown return code".
        String s = "Unknown return code";

        switch (return_code)
        {
            case ReturnCodes.SUCCESS:
                s = "Success";
                break;
            case ReturnCodes.SUCCESS_LICENSE_EXC:
                s = "Success - System license is exceeded";
                break;
            case ReturnCodes.FAILED:
                s = "Failed";
                break;
            case ReturnCodes.SYSTEM_ERROR_DB:
                s = "Database error";
                break;
            case ReturnCodes.SYSTEM_ERROR_VF:
                s = "Verifier error";
                break;
            case ReturnCodes.UNKNOWN_CARD:
                s = "Unknown card";
                break;
            case ReturnCodes.GENID_LOCKED:
                s = "Generator or card locked";
                break;
            case ReturnCodes.CARD_EXPIRED:
                s = "Card expired";
                break;
            case ReturnCodes.DETAINED:
                s = "User or generator is detained";
                break;
            case ReturnCodes.UNKNOWN_USER:
                s = "Unknown user";
                break;
            case ReturnCodes.USER_LOCKED:
                s = "User password is locked";
                break;
            case ReturnCodes.OP_FAILED:
                s = "Operator failed";
                break;
            case ReturnCodes.OP_UNKNOWN_CARD:
                s = "Unknown operator card";
                break;
            case ReturnCodes.OP_GENID_LOCKED:
                s = "Operator generator locked";
                break;
            case ReturnCodes.OP_CARD_EXPIRED:
                s = "Operator card expired";
                break;
            case ReturnCodes.OP_DETAINED:
                s = "Operator user or generator is detained";
                break;
            case ReturnCodes.OP_UNKNOWN_USER:
                s = "Unknown operator";
                break;
            case ReturnCodes.EXCESSIVE_UNLOCKS:
                s = "The generator has had too many unlock attempts";
                break;
            case ReturnCodes.GENERATOR_WRAPPED:
                s = "The ATC has wrapped";
                break;
            case ReturnCodes.NO_OUTSTANDING_SMS:
                s = "No valid outstanding SMS was found";
                break;
            case ReturnCodes.NO_OUTSTANDING_DA:
                s = "No GetCodePrefix has been performed";
                break;
            case ReturnCodes.TIME_LIMIT_EXCEEDED:
                s = "Time limit of challenge exceeded";
                break;
            case ReturnCodes.NOT_TIME_LTD_CHALL:
                s = "The challenge is not the correct time limited challenge";
                break;
            case ReturnCodes.NO_TLC_SET:
                s = "No time limited challenge has been set";
                break;
            case ReturnCodes.NOT_UNIQUE_CARD:
                s = "A unique card could not be identified";
                break;
            case ReturnCodes.SYSTEM_ERROR_KEY:
                s = "Operational key not found";
                break;
            case ReturnCodes.SYSTEM_ERROR_CDOL:
                s = "Specified cardtype not found";
                break;
            case ReturnCodes.SYSTEM_ERROR:
                s = "Internal VerifyServer system error";
                break;
            case ReturnCodes.SYSTEM_ERROR_DB_DATA:
                s = "Data from the database was faulty";
                break;
            case ReturnCodes.EXTERNAL_SYSTEM_ERROR:
                s = "External system error";
                break;
            case ReturnCodes.DATA_TOO_LARGE:
                s = "Data is too large";
                break;
            case ReturnCodes.ACCESS_DENIED:
                s = "Access denied";
                break;
            case ReturnCodes.ILLEGAL_METHOD_USE:
                s = "Illegal usage of a generator";
                break;
            case ReturnCodes.LICENSE_EXCEEDED:
                s = "System license has been exceeded";
                break;
            case ReturnCodes.UNKNOWN_ISSUER:
                s = "Unknown issuer for end user";
                break;
            case ReturnCodes.UNKNOWN_OP_ISSUER:
                s = "Unkown issuer for operator";
                break;
            case ReturnCodes.DATA_ALREADY_EXIST:
                s = "Data already exist";
                break;
            case ReturnCodes.PARAMETER_ERROR:
                s = "Parameter error";
                break;
            case ReturnCodes.METHOD_IS_LOCKED:
                s = "Method in server is locked";
                break;
            case ReturnCodes.FORMAT_ERROR:
                s = "Request format error";
                break;
            case ReturnCodes.UNHANDLED_VERSION:
                s = "Server can not handle protocol version";
                break;
            default:
                break;
        }
        return s;
    }

    /**
     * Gives the corresponding string meaning of a method name, e.g VerifySignature (D)
     *
     * @param method letter of method used for instance in getUserHistory()
     * @return String explaining method
     */
    public static String methodToText(char method)
    {
        // Upper and lower case letters are different methods. V, W, X and z have no case and give
        // "Unknown method".
        String s = "Unknown method";

        switch (method)
        {
            case ProtocolConstants.VERIFY_PASSWORD:
                s = "VerifyPassword";
                break;
            case ProtocolConstants.VERIFY_CODE:
                s = "VerifyCode";
                break;
            case ProtocolConstants.SUPERVERIFY_CODE:
                s = "SuperVerifyCode";
                break;
            case ProtocolConstants.VERIFY_SIGNATURE:
                s = "VerifySignature";
                break;
            case ProtocolConstants.SUPER_VERIFY_SIGNATURE:
                s = "SuperVerifySignature";
                break;
            case ProtocolConstants.GET_SEQUENCE_NUMBER:
                s = "GetSequenceNumber";
                break;
            case ProtocolConstants.BLOCK_CARD:
                s = "BlockCard";
                break;
            case ProtocolConstants.TEST_SERVER:
                s = "TestServer";
                break;
            case ProtocolConstants.VERIFY_SIGNATURE_LARGE:
                s = "VerifySignatureLarge";
                break;
            case ProtocolConstants.VERIFY_TRANSACTION:
                s = "VerifyTransaction";
                break;
            case ProtocolConstants.ACTIVATE_USER:
                s = "ActivateUser";
                break;
            case ProtocolConstants.DEACTIVATE_USER:
                s = "DeactivateUser";
                break;
            case ProtocolConstants.GET_ISSUER_LIST:
                s = "GetIssuerList";
                break;
            case ProtocolConstants.ACTIVATE_REPLACEMENT:
                s = "ActivateReplacement";
                break;
            case ProtocolConstants.VERIFY_OPERATOR:
                s = "VerifyOperator";
                break;
            case ProtocolConstants.UNLOCK_PASSWORD:
                s = "UnlockPassword";
                break;
            case ProtocolConstants.UNLOCK_OTP:
                s = "UnlockOTP";
                break;
            case ProtocolConstants.BLOCK_PASSWORD:
                s = "BlockPassword";
                break;
            case ProtocolConstants.LOCK_PASSWORD:
                s = "LockPassword";
                break;
            case ProtocolConstants.LOCK_GENERATOR:
                s = "LockGenerator";
                break;
            case ProtocolConstants.UNLOCK_SIGNATURE:
                s = "UnlockSignature";
                break;
            case ProtocolConstants.ASSOCIATE_CARD:
                s = "AssociateCard";
                break;
            case ProtocolConstants.ACTIVATE_CARD:
                s = "ActivateCard";
                break;
            case ProtocolConstants.CREATE_USER:
                s = "CreateUser";
                break;
            case ProtocolConstants.LOCK_CARD:
                s = "LockCard";
                break;
            case ProtocolConstants.UNLOCK_CARD:
                s = "UnlockCard";
                break;
            case ProtocolConstants.BLOCK_USER:
                s = "BlockUser";
                break;
            case ProtocolConstants.VERIFY_MATRIX_CODE:
                s = "VerifyMatrixCode";
                break;
            case ProtocolConstants.UNLOCK_MATRIX_CODE:
                s = "UnlockMatrixCode";
                break;
            case ProtocolConstants.GET_COORDINATES:
                s = "GetCoordinates";
                break;
            case ProtocolConstants.CREATE_CARD:
                s = "CreateCard";
                break;
            case ProtocolConstants.RETRIEVE_OTP:
                s = "RetrieveOTP";
                break;
            case ProtocolConstants.SEND_SMS:
                s = "SendSMS";
                break;
            case ProtocolConstants.GET_USER_DEVICES:
                s = "GetUserDevices";
                break;
            case ProtocolConstants.GET_CARD_LIST:
                s = "GetCardList";
                break;
            case ProtocolConstants.GET_GID_LIST:
                s = "GetGidList";
                break;
            case ProtocolConstants.GET_PWD_LIST:
                s = "GetPasswordList";
                break;
            case ProtocolConstants.VERIFY_CAP:
                s = "VerifyCAP";
                break;
            case ProtocolConstants.GET_USER_INFO:
                s = "GetUserInfo";
                break;
            case ProtocolConstants.GET_CARD_INFO:
                s = "GetCardInfo";
                break;
            case ProtocolConstants.GET_GID_INFO:
                s = "GetGidInfo";
                break;
            case ProtocolConstants.GET_PWD_INFO:
                s = "GetPasswordInfo";
                break;
            case ProtocolConstants.GET_USER_HISTORY:
                s = "GetUserHistory";
                break;
            case ProtocolConstants.GET_CODE_PREFIX:
                s = "GetCodePrefix";
                break;
            case ProtocolConstants.ENROLL_USER_CARD:
                s = "EnrollUserCard";
                break;
            case ProtocolConstants.RETRIEVE_PUKCODE:
                s = "RetrievePukCode";
                break;
            case ProtocolConstants.SET_TIME_LIMITED_CHALLENGE:
                s = "SetTimeLimitedChallenge";
                break;
            case ProtocolConstants.RETRIEVE_ENCRYPTED_OTP:
                s = "RetrieveEncryptedOTP";
                break;
            default:
                break;
        }
        return s;
    }

    /**
     * Returns true if the return code says success.
     *
     * @param return_code returned from method invocation
     * @return true for successful return code
     */
    public static boolean successful(int return_code)
    {
        // Codes 0-9 are success, e.g. 1, "Success - System license is exceeded". Codes of 10 and
        // up and negative codes are failure; 52, also about the license, is a failure.
        return (return_code < 10) && (return_code >= 0);
    }

    /**
     * Returns a tlvrecv object with the last received message.
     *
     * @return Received message.
     */
    public tlvrecv getReceivedMessage()
    {
        // The object the last completed request stored. It is null before any request, and still
        // the previous reply if the latest call threw.
        return tlvrcv;
    }

    /**
     * Returns a byte array representation of the last sent message.
     *
     * @return Sent Message
     */
    public byte[] getSendMessage()
    {
        // The stored array itself, so changes made through it change what this method returns
        // later. It is null before the first request.
        return tlvsend;
    }

    /**
     * Get the connection in use.
     * If the underlying connection pool holds more than one connection, use the {@link ConnectionPool#get()} of the connection pool to obtain an
     * available connection from the pool.
     *
     * @return SSLServerConnection if the client was created with a single connection, else null.
     */
    public SSLServerConnection getConnection()
    {
        // Only the single-connection wrapper always holds the same connection. For any other pool
        // this returns null rather than take a connection, which would need a matching put.
        if (connectionPool instanceof SinglePool)
        {
            return connectionPool.get();
        }
        return null;
    }

    public void closeAllConnections() throws IOException
    {
        // Delegates to the pool. For the single-connection wrapper this closes the connection
        // given to the constructor, and later requests still get that closed object.
        connectionPool.closeAll();
    }

    /**
     * Shared path for every request: send, parse, store the reply in tlvrcv and return the
     * server's code without judging it.
     */
    private int doMethod(byte[] sndMsg) throws BadResponseException, SocketErrorException
    {
        // The buffer is new on each call, so nothing from an earlier reply is in it. Its size is
        // the fixed 2000 bytes of receiveBufferSize.
        byte[] rcvMsg = new byte[receiveBufferSize];
        // tlvrcv is only replaced once a reply has been parsed. If this call throws, the previous
        // reply remains.
        tlvrcv = sendAndReceive(sndMsg, rcvMsg);
        return tlvrcv.getReturnCode();
    }

    /**
     * This method sends a message using a connection from the pool and returns the received reply.
     * The connection is always given back to the pool.
     *
     * @param sndMsg bytes of outgoing message to send
     * @param rcvMsg buffer to use for receiving incoming message
     * @return received message
     * @throws SocketErrorException if some error happened
     */
    private tlvrecv sendAndReceive(byte[] sndMsg, byte[] rcvMsg) throws BadResponseException, SocketErrorException
    {
        // Stored before a connection is taken, so getSendMessage shows the message even when
        // sending then fails.
        tlvsend = sndMsg;
        // Each request takes its own connection from the pool and returns it in the finally block
        // below. Only the single-connection wrapper hands the same object to every caller.
        SSLServerConnection sslsc = connectionPool.get();
        try
        {
            // nrTries is passed on each time as the number of send attempts. The array the
            // connection returns, not necessarily rcvMsg, is what gets parsed.
            rcvMsg = sslsc.sendAndReceive(sndMsg, rcvMsg, nrTries);
            return new tlvrecv(rcvMsg);
        } catch (SocketErrorException see)
        {
            // fillInStackTrace replaces the stack recorded in the exception with the current one.
            // The rethrown exception therefore points into this method rather than to where it was
            // first created.
            see.fillInStackTrace();
            throw see;
        } finally
        {
            // Runs on success and on every exception, including a failure while parsing the reply.
            // The connection therefore always goes back to the pool.
            connectionPool.put(sslsc);
        }
    }
}
