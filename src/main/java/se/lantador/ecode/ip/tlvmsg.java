package se.lantador.ecode.ip;

import java.io.UnsupportedEncodingException;

import se.lantador.MessageBuilderException;

/**
 * tlvmsg.java Class used to build and return messages for the application.
 */

class tlvmsg {

	private static final String RCS_ID = "RCS_ID=$Id: tlvmsg.java 8046 2008-04-23 13:59:48Z devone $";

	private byte[] msg;

	private byte[] parameterBlocks;

	private int PB_pointer = 0;

	private int nr_parameter_blocks = 0;

	private static byte[] emptyBlock = null;

	/**
	 * The header is exactly 100 bytes: 4 length + 11 version fields + 1 method + 5 + 6 session id
	 * + 5 + 40 audit id + 5 + 6 client identity + 5 + 10 execution time + 2 block count.
	 */
	private final int HEADER_SIZE = 100;

	static {
		// An empty block is start char '1' and length "0000" with no data, the layout
		// createParameterBlock gives for zero bytes.
		emptyBlock = new byte[5];
		emptyBlock[0] = (byte) '1';
		/* 4 zeros */
		emptyBlock[1] = (byte) '0';
		emptyBlock[2] = (byte) '0';
		emptyBlock[3] = (byte) '0';
		emptyBlock[4] = (byte) '0';
	}

	/**
	 * The tlvmsg constructor creates an internal tlvmsg object. The msg_size
	 * parameter is used to be able to create an internal byte array of the
	 * size of the resulting message byte array.
	 * 
	 * @param msg_size
	 *            the size of the message byte array.
	 */

	public tlvmsg( int msg_size ) {
		msg = new byte[msg_size];
		// Room for all blocks after the header. A msg_size under 100 throws
		// NegativeArraySizeException, and blocks beyond this room fail in addParameterBlock.
		parameterBlocks = new byte[msg_size - HEADER_SIZE];
	}

	/**
	 * The buildMessageHeader
	 * 
	 * @param MethodCode
	 *            the char representing the method used.
	 * @param SessionID
	 *            String with SessionID
	 * @param AuditID
	 *            String with AuditID
	 * @param clientIdentity
	 *            String containing client system identity
	 * @exception MessageBuilderException
	 *                Error creating message bytes.
	 */

	public final void buildMessageHeader( char MethodCode, String SessionID,
			String AuditID, String clientIdentity )
			throws MessageBuilderException {

		// Call after the last addParameterBlock: total length and block count are read from
		// PB_pointer and nr_parameter_blocks. The length field is 4 digits (at most 9999) and the
		// count 2 digits (at most 99); intToPaddedString throws for larger values.
		StringBuffer msgHeader = new StringBuffer( HEADER_SIZE );

		try {
			/* int len - 4 bytes */
			msgHeader.append( intToPaddedString( 4, PB_pointer + HEADER_SIZE,
					'0' ) );

			/* protocol version, bitfield and client version - 11 bytes */

			msgHeader.append( intToPaddedString(
					2,
					ProtocolConstants.VERIFYCLIENT_PROTOCOL_VERSION, '0' )
					+ "0001" + "0" + "0001" );

			/* char MethodCode 1 byte */
			msgHeader.append( MethodCode );

			/* start char and length of TLTI_SESSION_ID */
			msgHeader.append( "10006" );

			/* char[] SessionID 6 bytes TLTI_SESSION_ID */
			msgHeader.append( SessionID );

			/* start char and length of TLTI_AUDIT_ID */
			msgHeader.append( "10040" );

			/* char[] AuditID 40 bytes */
			msgHeader.append( AuditID );

			/* start char and length of TLTI_CLIENT_IDENTITY */
			msgHeader.append( "10006" );

			/* char[] ClientIdentityStr 6 bytes */
			msgHeader.append( clientIdentity );

			/* start char and length of TLTI_EXECUTION_TIME */
			msgHeader.append( "10010" );

			/* char[] TimeTillResponseMS 10 bytes - pad with zeroes */
			msgHeader.append( intToPaddedString( 10, 0, '0' ) );

			/* Short NumParameterBlocks 2 bytes */
			msgHeader.append( intToPaddedString( 2, nr_parameter_blocks, '0' ) );

			String msgString = msgHeader.toString();
			/* byte array representing the message to be sent over the wire */
			byte[] newMsg = new byte[HEADER_SIZE + PB_pointer];

			// Exactly HEADER_SIZE bytes are copied, so SessionID, AuditID and clientIdentity must
			// be 6, 40 and 6 characters: a shorter header makes arraycopy throw, and a longer one
			// is cut off.
			System.arraycopy( msgString.getBytes( ProtocolConstants.PROTOCOL_CHAR_SET ), 0,
					newMsg, 0, HEADER_SIZE );

			System.arraycopy( parameterBlocks, 0, newMsg, HEADER_SIZE,
					PB_pointer );

			// Until this runs, getMessage returns the zero-filled array of msg_size bytes.
			msg = newMsg;

		} catch ( Exception e ) {
			throw new MessageBuilderException(
					"Exception caught@tlvmsg.java while building message: "
							+ e.getMessage() );
		}

	}

	/**
	 * getMessage Returns the message byte array.
	 * 
	 * @return the byte array constructed.
	 */
	public byte[] getMessage() {
		// Returns the internal array itself.
		return msg;
	}

	/**
	 * This method converts an integer to its string representation and pads
	 * it to the according size.
	 * 
	 * @param string_len
	 *            the size of the string that is the integer should be padded
	 *            to.
	 * @param value
	 *            an integer to convert
	 * @param paddingChar
	 *            the char to use as padding character
	 * @return the padded string.
	 * @exception MessageBuilderException
	 *                Error creating message bytes.
	 **/
	public final String intToPaddedString( int string_len, int value,
			char paddingChar ) throws MessageBuilderException {

		// E.g. (4, 42, '0') gives "0042". A negative value keeps its sign after the padding: (4,
		// -5, '0') gives "00-5".
		String intString = Integer.toString( value );

		/*
		 * Information would get lost if the size of the number is larger than
		 * that of the String, so this is rejected.
		 */
		if ( intString.length() > string_len ) {
			throw new MessageBuilderException(
					"value too large to fit into string specified by string_len, actual length was: "
							+ Integer.toString( intString.length() )
							+ "while string_len was: "
							+ Integer.toString( string_len ) );
		}

		char[] array = new char[string_len];

		int j = -1;
		for ( int i = 0; i < string_len; i++ ) {
			if ( i < string_len - intString.length() ) {
				array[i] = paddingChar;
			} else {
				// j starts at -1, so the first digit is read from index 0.
				array[i] = intString.charAt( ++j );
			}
		}
		return new String( array );
	}

	/**
	 * Add a parameter block to the message.
	 * 
	 * @param s
	 *            string to add as parameter block, or null for an empty
	 *            block. The string is converted to a TLTI block before being
	 *            added to the message.
	 * @exception MessageBuilderException
	 *                Error creating message bytes.
	 */
	public final void addParameterBlockString( String s )
			throws MessageBuilderException {

		if ( null == s ) {
			// Null yields the empty block rather than an error.
			addParameterBlock( null );
		} else {
			try {
				addParameterBlock( s
						.getBytes( ProtocolConstants.PROTOCOL_CHAR_SET ) );
			} catch ( UnsupportedEncodingException uee ) {
				throw new MessageBuilderException( uee.getMessage() );
			}
		}
	}

	/**
	 * Add a parameter block to the message.
	 * 
	 * @param block
	 *            byte array to add as parameter block. The byte array is
	 *            converted to a TLTI block before being added to the message.
	 * @exception MessageBuilderException
	 *                Error creating message bytes.
	 */

	public final void addParameterBlock( byte[] block )
			throws MessageBuilderException {

		try {

			byte[] pblock = null;

			if ( null == block ) {
				pblock = emptyBlock;
			} else {
				pblock = createParameterBlock( block );
			}

			// Blocks are laid out in call order. Overflowing parameterBlocks throws here, and the
			// exception is reported as MessageBuilderException.
			System.arraycopy( pblock, 0, parameterBlocks, PB_pointer,
					pblock.length );
			PB_pointer += pblock.length;
			nr_parameter_blocks++;
		} catch ( Exception e ) {
			throw new MessageBuilderException(
					"Exception caught@tlvmsg.java while building message: "
							+ e.getMessage() );
		}
	}

	/**
	 * Create a parameter block of the message.
	 * 
	 * @param data
	 *            byte array to convert to a TLTI block.
	 * @return the TLTI block: start char, 4 digit length and data.
	 * @exception MessageBuilderException
	 *                Error creating message bytes.
	 */
	public final byte[] createParameterBlock( byte[] data )
			throws MessageBuilderException {

		// The 4-digit length field further limits data to 9999 bytes; longer data makes
		// intToPaddedString throw.
		if ( eCode3Defines.VERIFYSERVER_MAX_SEND_LEN < data.length ) {
			throw new MessageBuilderException( "Data block too large" );
		}

		// 1 start char + 4 length digits + data, e.g. 3 data bytes give an 8-byte block.
		byte[] pb = new byte[data.length + 4 + 1];

		pb[0] = '1'; /* start char */

		String dataLen = intToPaddedString( 4, data.length, '0' ); /* length */

		byte[] bdata = null;

		try {
			bdata = dataLen.getBytes( ProtocolConstants.PROTOCOL_CHAR_SET );
		} catch ( UnsupportedEncodingException uee ) {
			throw new MessageBuilderException( uee.getMessage() );
		}
		// The length digits are ASCII, so each is one byte in ISO-8859-1.
		pb[1] = bdata[0];
		pb[2] = bdata[1];
		pb[3] = bdata[2];
		pb[4] = bdata[3];

		System.arraycopy( data, 0, pb, 5, data.length );

		return pb;
	}
}
