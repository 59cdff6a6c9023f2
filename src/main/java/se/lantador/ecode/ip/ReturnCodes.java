/*
 * Numeric result codes returned by the server, where 0 means success and failure codes group
 * roughly by tens: general and lookup failures in the teens, operator variants in the twenties,
 * unlock, SMS and time-limited challenge problems in the thirties, system errors in the forties,
 * access and parameter problems from 50 upward.
 */
package se.lantador.ecode.ip;

/**
 * Class containing constants for response return codes and can be used by the
 * application. The return codes included defines results from the various
 * methods which can be called by the caller. Any return code different from 0
 * means that the operation failed.
 */

public class ReturnCodes {

    public static final int SUCCESS = 0;

    public static final int SUCCESS_LICENSE_EXC = 1;

    /**
     * Values are not contiguous (13, 21 to 23, 29, 30, 38, 40, 41 and 48 to 49 are unused, among
     * others), so they cannot serve as array indexes without a lookup.
     */
    public static final int FAILED = 10;

    public static final int SYSTEM_ERROR_DB = 11;

    public static final int SYSTEM_ERROR_VF = 12;

    public static final int UNKNOWN_CARD = 14;

    public static final int GENID_LOCKED = 15;

    public static final int CARD_EXPIRED = 16;

    public static final int DETAINED = 17;

    public static final int UNKNOWN_USER = 18;

    public static final int USER_LOCKED = 19;

    public static final int OP_FAILED = 20;

    /**
     * Each OP_ code is its plain counterpart plus 10: UNKNOWN_CARD 14 becomes OP_UNKNOWN_CARD 24,
     * and FAILED 10 becomes OP_FAILED 20.
     */
    public static final int OP_UNKNOWN_CARD = 24;

    public static final int OP_GENID_LOCKED = 25;

    public static final int OP_CARD_EXPIRED = 26;

    public static final int OP_DETAINED = 27;

    public static final int OP_UNKNOWN_USER = 28;

    public static final int EXCESSIVE_UNLOCKS = 31;

    public static final int GENERATOR_WRAPPED = 32;

    public static final int NO_OUTSTANDING_SMS = 33;

    public static final int NO_OUTSTANDING_DA = 34;

    public static final int TIME_LIMIT_EXCEEDED = 35;

    public static final int NOT_TIME_LTD_CHALL = 36;

    public static final int NO_TLC_SET = 37;

    public static final int NOT_UNIQUE_CARD = 39;

    public static final int SYSTEM_ERROR_KEY = 42;

    public static final int SYSTEM_ERROR_CDOL = 43;

    public static final int SYSTEM_ERROR = 44;

    public static final int SYSTEM_ERROR_DB_DATA = 45;

    public static final int EXTERNAL_SYSTEM_ERROR = 46;

    public static final int DATA_TOO_LARGE = 47;

    public static final int ACCESS_DENIED = 50;

    public static final int ILLEGAL_METHOD_USE = 51;

    public static final int LICENSE_EXCEEDED = 52;

    public static final int UNKNOWN_ISSUER = 60;

    public static final int UNKNOWN_OP_ISSUER = 61;

    public static final int DATA_ALREADY_EXIST = 62;

    public static final int PARAMETER_ERROR = 70;

    public static final int METHOD_IS_LOCKED = 71;

    public static final int FORMAT_ERROR = 80;

    /**
     * Highest code defined here; message format and protocol version problems sit in the eighties.
     */
    public static final int UNHANDLED_VERSION = 81;
}
