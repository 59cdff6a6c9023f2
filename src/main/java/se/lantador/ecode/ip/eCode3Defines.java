package se.lantador.ecode.ip;

/**
 * The eCode3Defines class holds a set of various defines needed by the various
 * classes for e.g. validation of values.
 */

public class eCode3Defines {

	private static final String RCS_ID = "RCS_ID=$Id: eCode3Defines.java 8262 2008-07-01 13:59:29Z devthree $";

	/* Max message send length */
	public static final int VERIFYSERVER_MAX_SEND_LEN = 10000;

	/* Size of header */
	public static final int VERIFYSERVER_MIN_HEADER_SIZE = 100;

	/* OTP = One time password */
	public static final int OTP_MIN_LEN = 1;

	/**
	 * The MIN/MAX pairs give allowed lengths in characters; where they are equal, the field has a
	 * fixed length.
	 */
	public static final int OTP_MAX_LEN = 14;

	/* IssuerGroup */
	public static final int ISSUER_GROUP_MINLEN = 4;

	public static final int ISSUER_GROUP_MAXLEN = 24;

	/* User id */
	public static final int USER_ID_MIN_LEN = 4;

	public static final int USER_ID_MAX_LEN = 24;

	/* User description */
	public static final int DESCRIPTION_MIN_LEN = 0;

	public static final int DESCRIPTION_MAX_LEN = 255;

	/* Password */
	public static final int USER_PWD_MIN_LEN = 4;

	public static final int USER_PWD_MAX_LEN = 24;

	/* Card Nr */
	public static final int USER_CARDNR_MIN_LEN = 4;

	public static final int USER_CARDNR_MAX_LEN = 24;

	/* Expire date */
	public static final int USER_EXPIREDATE_MIN_LEN = 8;

	/**
	 * Min equals max, so the expire date is always exactly 8 characters.
	 */
	public static final int USER_EXPIREDATE_MAX_LEN = 8;

	/* OTP */
	public static final int USER_OTP_MIN_LEN = 1;

	public static final int USER_OTP_MAX_LEN = 14;

	/* Signature */
	public static final int USER_SIGN_MIN_LEN = 1;

	public static final int USER_SIGN_MAX_LEN = 14;

	/* Unique id specific hash */
	public static final int USER_SPEC_HASH_LEN = 40;

	/* Hash for enroll card */
	public static final int USER_HASH_MIN_LEN = 8;

	public static final int USER_HASH_MAX_LEN = 8;

	/* Hash for issuer specific hash */
	public static final int LONGHASH_MAX_LEN = 40;

	/* Large hash for enroll card */
	public static final int USER_LARGEHASH_MIN_LEN = 0;

	public static final int USER_LARGEHASH_MAX_LEN = 8;

	/* Generator version */
	public static final int GID_VERSION_MIN_LEN = 0;

	public static final int GID_VERSION_MAX_LEN = 2;

	/* Amount for CAP */
	public static final int AMOUNT_MIN_LEN = 12;

	/**
	 * Min equals max, so the amount is always exactly 12 characters.
	 */
	public static final int AMOUNT_MAX_LEN = 12;

	/* Currency for CAP */
	public static final int CURRENCY_MIN_LEN = 4;

	public static final int CURRENCY_MAX_LEN = 4;

	/* TDSTR - Transaction data string , parts */
	public static final int TDS_PART_MAX_LEN = 10;

	/* Nbr of TDS-parts */
	public static final int TDS_MAX_PARTS = 10;

	/* Matrix (Challenge array) Grid */
	public static final int MTRX_MAX_LEN = 14;

	public static final int MTRX_MIN_LEN = 6;

	/* Coordinate */
	public static final int CORD_MAX_LEN = 16;

	public static final int CORD_MIN_LEN = 12;

	public static final int NO_OF_CORD_LEN = 1;

	/* Send sms */
	public static final int SMS_TIME_LEN = 8;

	/* Set time limited challenge */
	public static final int TLC_TIME_LEN = 8;

	public static final int PHN_NBR_MIN = 0;

	public static final int PHN_NBR_MAX = 24;

	/* Message text */
	public static final int SMS_TEXT_MIN = 0;

	public static final int SMS_TEXT_MAX = 255;

	/* SMS position */
	public static final int SMS_POS_LEN = 3;

	/* TemplateId */
	public static final int TEMPLATE_MIN = 0;

	public static final int TEMPLATE_MAX = 255;

	/* Data for create PUK code */
	public static final int PUK_DATA_LEN = 14;

	/* Generator id */
	public static final int GENERATORID_LEN = 16;

	/* Generator Type */
	public static final int GID_TYPE_MIN_LEN = 3;

	public static final int GID_TYPE_MAX_LEN = 5;

	/* DKI */
	public static final int DKI_LEN = 2;

	/* Fields seqnr */
	public static final int SEQ_NR_MAX = 16;

	public static final int SEQ_NR_MIN = 4;

	public static final int EMV_SEQNR_DEC_LEN = 5;

	public static final int OTP_COUNT_MAX_LEN = 5;

	public static final int DER_DATA_LEN = 48;

	public static final int MTRX_DATA_LEN = 6;

	/* Time date for history */
	public static final int TIME_DATE_LEN = 19;

	public static final int STATE_MIN_VAL = 0;

	public static final int STATE_MAX_VAL = 2;

	public static final int MULTI_STATE_MIN_VAL = 0;

	public static final int MULTI_STATE_MAX_VAL = 7;

	public static final int MULTI_DEVICES_MIN_VAL = 0;

	public static final int MULTI_DEVICES_MAX_VAL = 3;

	public static final int PREFIX_MIN = 2;

	public static final int PREFIX_MAX = 4;

	public static final int SYNC_TO_SEQNR_MAX = 8;
	
	public static final int SYNC_TO_SEQNR_MIN = 5;

	/**
	 * Six characters, matching the 6-byte client identity field announced as "10006" in the tlvmsg
	 * header.
	 */
	public static final String CLIENT_IDENTITY_STRING = "VCJ313";

	/* ALLOWED_CHARS - used for validation of values of tlti fields */ 
	public static final char[] ALLOWED_CHARS =
		"abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 !#$%&()*+,-./:;<=>@[]^_{|}~\u00e5\u00e4\u00f6\u00c5\u00c4\u00d6"
			.toCharArray();

	/**
	 * These arrays are public and their elements can be changed. SESSION_ID_ALLOWED_CHARS in
	 * ProtocolConstants refers to DIGITS itself, so a change shows in both. ALLOWED_CHARS ends
	 * with six letters written as Unicode escapes, all within ISO-8859-1, so each is one byte on
	 * the wire; it also contains '|', the VALUE_SEPARATOR.
	 */
	public static final char[] DIGITS = "0123456789".toCharArray();

	/**
	 * Both letter cases are accepted; AUDIT_ID_ALLOWED_CHARS refers to this array.
	 */
	public static final char[] HEX_DIGITS = "0123456789ABCDEFabcdef"
			.toCharArray();

	/* Date format */
	public static final char[] TIMESTAMP_ALLOWED_CHARS = "0123456789- :"
			.toCharArray();

	/* Value separator*/
	public static final char VALUE_SEPARATOR = '|';
}
