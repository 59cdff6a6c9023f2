/*
 * Defines the one-character method codes that select an eCodeIP request, grouped as verify,
 * retrieval, operator, operating and administration methods, together with the character set,
 * protocol version and header field rules used when building messages. Each letter is used only
 * once, so upper and lower case mark different methods; for example 'A' verifies a password while
 * 'a' creates a user.
 */
package se.lantador.ecode.ip;

/**
 * Class containing constants of the eCodeIP protocol.
 */

public class ProtocolConstants {

	private static final String RCS_ID = "RCS_ID=$Id: ProtocolConstants.java 8243 2008-06-26 17:04:27Z devtwo $";

	/* Verify methods */
	public static final char VERIFY_PASSWORD = 'A';

	public static final char VERIFY_CODE = 'B';

	public static final char SUPERVERIFY_CODE = 'C';

	public static final char VERIFY_SIGNATURE = 'D';

	public static final char SUPER_VERIFY_SIGNATURE = 'E';

	public static final char VERIFY_SIGNATURE_LARGE = 'I';

	public static final char VERIFY_TRANSACTION = 'J';

	public static final char VERIFY_CAP = 'o';

	public static final char VERIFY_MATRIX_CODE = 'e';

	public static final char GET_COORDINATES = 'g';

	public static final char GET_CODE_PREFIX = 'u';

	public static final char GET_SEQUENCE_NUMBER = 'F';

	/* Retrieval methods. */

	public static final char ACTIVATE_REPLACEMENT = 'N';

	public static final char RETRIEVE_OTP = 'i';

	public static final char SEND_SMS = 'j';

	public static final char GET_USER_DEVICES = 'k';

	/* Operator methods - CHIA */
	public static final char VERIFY_OPERATOR = 'O';

	public static final char UNLOCK_PASSWORD = 'P';

	public static final char UNLOCK_OTP = 'Q';

	public static final char UNLOCK_SIGNATURE = 'U';

	public static final char UNLOCK_MATRIX_CODE = 'f';

	public static final char LOCK_PASSWORD = 'S';

	public static final char LOCK_GENERATOR = 'T';

	public static final char ACTIVATE_USER = 'K';

	public static final char DEACTIVATE_USER = 'L';

	public static final char BLOCK_PASSWORD = 'R';

	public static final char BLOCK_USER = 'd';

	public static final char BLOCK_CARD = 'G';

	public static final char LOCK_CARD = 'b';

	public static final char UNLOCK_CARD = 'c';

	/* Operating methods - CHO */
	public static final char TEST_SERVER = 'H';

	public static final char GET_ISSUER_LIST = 'M';

	/* Administration methods */
	public static final char CREATE_USER = 'a';

	public static final char CREATE_CARD = 'h';

	public static final char ENROLL_USER_CARD = 'v';

	public static final char ASSOCIATE_CARD = 'Y';

	public static final char ACTIVATE_CARD = 'Z';

	public static final char RETRIEVE_PUKCODE = 'w';

	public static final char SET_TIME_LIMITED_CHALLENGE = 'x';

	public static final char RETRIEVE_ENCRYPTED_OTP = 'y';

	public static final char GET_CARD_LIST = 'l';

	public static final char GET_GID_LIST = 'm';

	public static final char GET_PWD_LIST = 'n';

	public static final char GET_USER_INFO = 'p';

	public static final char GET_CARD_INFO = 'q';

	public static final char GET_GID_INFO = 'r';

	public static final char GET_PWD_INFO = 's';

	public static final char GET_USER_HISTORY = 't';

	/**
	 * Single-byte encoding in which every char below 256 maps to exactly one byte, so a string's
	 * length equals its byte length in the protocol's length fields.
	 */
	public static final String PROTOCOL_CHAR_SET = "ISO-8859-1";

	/**
	 * Written into the header as a two-digit zero-padded field, so it must stay below 100.
	 */
	public static final int VERIFYCLIENT_PROTOCOL_VERSION = 2;

	/**
	 * Must agree with the fixed header prefix "10040" that announces a 40-byte audit id.
	 */
	public static final int AUDIT_ID_LEN = 40;

	/**
	 * Must agree with the "10006" prefix written before the session id in the header.
	 */
	public static final int SESSION_ID_LEN = 6;

	/**
	 * Session ids are made of decimal digits only.
	 */
	public static final char[] SESSION_ID_ALLOWED_CHARS = eCode3Defines.DIGITS;

	/**
	 * Audit ids accept hex digits in either case.
	 */
	public static final char[] AUDIT_ID_ALLOWED_CHARS = eCode3Defines.HEX_DIGITS;
}
