package se.lantador.ecode.ip;

import se.lantador.Filter;
import se.lantador.FilterException;
import se.lantador.MessageBuilderException;

/**
 * Contains static methods for building messages.
 */
@SuppressWarnings("unused")
class MessageBuilder {	

	/**
	 * Every builder follows one pattern: check all inputs with Filter, create a fresh tlvmsg, add
	 * the blocks in a fixed order, then build the header with a one-character request type.
	 * addParameterBlockString takes only a value, so each field is known by its position alone.
	 * Reordering blocks, or dropping an empty one, changes what every later block means. A failed
	 * check throws before any tlvmsg exists. Calls share no message state beyond ID_Type and
	 * tlv_size.
	 */
	private static final String RCS_ID = "RCS_ID=$Id: MessageBuilder.java 8262 2008-07-01 13:59:29Z jdoe $";
	
	/* ID type used for user and operator. Static so we create it only once. */
	static private byte[] ID_Type = new byte[] { '0', '0' };
	
	/**
	 * Initial size of the Trmt message to create.
	 */
	static private int tlv_size = 1000;
	
	
	
	/**
	 * Builds a password credential verify request.
	 * 
	 * @param IssuerGroup The issuer group of <code>UserID</code>.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserID The user's user id. Length must be between 4 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserPWD The password to verify. Length must be between 4 and 24 characters. 
	 * Allowed characters are 0-9.
	 * 
	 * @param SessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param AuditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.
	 *  
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 * 
	 */
	public static byte[] verifyPassword( 
		String IssuerGroup, 
		String UserID, 
		String UserPWD,
		String SessionID,
		String AuditID) 
	throws MessageBuilderException, FilterException {
		
		/* Check parameters */
		Filter.checkString("IssuerGroup", IssuerGroup, 4, 24, eCode3Defines.ALLOWED_CHARS);
		// All checks run before the tlvmsg is created, so an invalid argument throws
		// FilterException and no partial message is left behind.
		Filter.checkString("UserID", UserID, 4, 24, eCode3Defines.ALLOWED_CHARS);
		// The password must be 4 to 24 decimal digits.
		Filter.checkString("UserPWD", UserPWD, 4, 24, eCode3Defines.DIGITS);
		Filter.checkString("SessionID", SessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", AuditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);

		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		// ID_Type is one array instance reused by every message this class builds, and the field
		// is not final. Changing its contents or reassigning it would alter every later request.
		// It is always the first block, ahead of the identity fields.
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(IssuerGroup);
		tlvtrmt.addParameterBlockString(UserID);
		// UserPWD is the last block.
		tlvtrmt.addParameterBlockString(UserPWD);
				
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.VERIFY_PASSWORD, SessionID, AuditID, "VCJ313");
		
		return tlvtrmt.getMessage();
	}
	

	/**
	 * Builds an OTP credential verify request. 
	 * 
	 * @param IssuerGroup The issuer group of <code>UserID</code>.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserID The user's user id. Length must be between 4 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserOTP The OTP to verify. Length must be between 1 and 14 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param SessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param AuditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.
	 * 
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 *
	 */
	public static byte[] verifyCode( 
		String IssuerGroup, 
		String UserID, 
		String UserOTP,
		String SessionID, 
		String AuditID) 
	throws MessageBuilderException, FilterException {
		
		/* Check parameters */
		Filter.checkString("IssuerGroup", IssuerGroup, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserID", UserID, 4, 24, eCode3Defines.ALLOWED_CHARS);
		// The OTP may be 1 to 14 characters from the allowed set.
		Filter.checkString("UserOTP", UserOTP, 1, 14, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("SessionID", SessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", AuditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
	
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(IssuerGroup);
		tlvtrmt.addParameterBlockString(UserID);
		// UserOTP is the last block.
		tlvtrmt.addParameterBlockString(UserOTP);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.VERIFY_CODE, SessionID, AuditID, "VCJ313");
	
		return tlvtrmt.getMessage();
	}
	

	/**
	 * Builds a two-step OTP credential verify request. 
	 * 
	 * @param IssuerGroup The issuer group of <code>UserID</code>.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserID The user's user id. Length must be between 4 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param otp1 First OTP from user token to verify. Length must be between 1 and 14 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param otp2 Second OTP from user token to verify. Length must be same as <code>otp1</code>, between 1 and 14 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param otp3 Third OTP from user token to verify (or "" or null). Length must be same as <code>otp1</code>, between 1 and 14 characters.
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param SessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.
	 *  
	 * @param AuditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 *
	 */
	public static byte[] superVerifyCode( 
		String IssuerGroup, 
		String UserID, 
		String otp1,
		String otp2,
		String otp3, 
		String SessionID, 
		String AuditID) 
	throws MessageBuilderException, FilterException {
		
		// Decides whether a fifth string block is sent. It is true only when otp3 is neither null
		// nor "".
		boolean sendOTP3;
		
		/* Check parameters */
		Filter.checkString("IssuerGroup", IssuerGroup, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserID", UserID, 4, 24, eCode3Defines.ALLOWED_CHARS);
		// Runs before the Filter calls so that a null otp1 or otp2 raises FilterException instead
		// of failing inside length(). The || short-circuits, so length() is only reached on
		// non-null values. It also requires equal lengths: "123456" with "654321" passes, "123456"
		// with "12345" throws.
		if (null == otp1 || null == otp2 || otp1.length() <= 0 || otp1.length() != otp2.length()) {
			throw new FilterException("otp input error");
		}
		// These bounds apply after the equality test above, so otp1 and otp2 end up the same
		// length, between 1 and 14 characters.
		Filter.checkString("otp1", otp1, 1, 14, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("otp2", otp2, 1, 14, eCode3Defines.ALLOWED_CHARS);
		sendOTP3 = false;
		// null and "" both mean there is no third OTP. Any other value must match otp1's length
		// exactly, e.g. a 6-character otp1 requires a 6-character otp3.
		if (null != otp3 && !"".equals(otp3)) {
			sendOTP3 = true;
			// Length is compared before the character set, so a wrong-length otp3 is reported with
			// this message even if its characters are valid.
			if (otp3.length() != otp1.length()) {
				throw new FilterException("otp3 input error (length did not match previous otps)");
			}
		}
		// otp3 is filtered only when it will be sent; a null otp3 is a valid input and never
		// reaches Filter.
		if (sendOTP3)
			Filter.checkString("otp3", otp3, 1, 14, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("SessionID", SessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", AuditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
	
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(IssuerGroup);
		tlvtrmt.addParameterBlockString(UserID);
		tlvtrmt.addParameterBlockString(otp1);
		tlvtrmt.addParameterBlockString(otp2);
		// A missing otp3 is left out entirely rather than sent as an empty block. The number of
		// string blocks after UserID (two or three) is what separates a two-OTP request from a
		// three-OTP one.
		if (sendOTP3)
			tlvtrmt.addParameterBlockString(otp3);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.SUPERVERIFY_CODE, SessionID, AuditID, "VCJ313");
	
		return tlvtrmt.getMessage();
	}
	
	
	/**
	 * Builds a signature credential verify request. 
	 * 
	 * @param IssuerGroup The issuer group of <code>UserID</code>.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserID The user's user id. Length must be between 4 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserSign The signature to verify. Length must be between 1 and 14 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserHash The hash to verify. Must be exactly 8 characters. Allowed characters are 0-9.
	 * 
	 * @param SessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.
	 *  
	 * @param AuditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 *
	 */
	public static byte[] verifySignature( 
		String IssuerGroup, 
		String UserID, 
		String UserSign,
		String UserHash,
		String SessionID, 
		String AuditID) 
	throws MessageBuilderException, FilterException {
		
		/* Check parameters */
		Filter.checkString("IssuerGroup", IssuerGroup, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("SessionID", SessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", AuditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
		Filter.checkString("UserID", UserID, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserSign", UserSign, 1, 14, eCode3Defines.ALLOWED_CHARS);
		// UserHash must be exactly eight decimal digits. Shorter values are not padded.
		Filter.checkString("UserHash", UserHash, 8, 8, eCode3Defines.DIGITS);
	
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(IssuerGroup);
		tlvtrmt.addParameterBlockString(UserID);
		tlvtrmt.addParameterBlockString(UserSign);
		// UserHash is the last block.
		tlvtrmt.addParameterBlockString(UserHash);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.VERIFY_SIGNATURE, SessionID, AuditID, "VCJ313");
	
		return tlvtrmt.getMessage();
	}
	

	/**
	 * Builds a extended signature credential verify request. 
	 * 
	 * @param IssuerGroup The issuer group of <code>UserID</code>.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserID The user's user id. Length must be between 4 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserSign The signature to verify. Length must be between 1 and 14 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param Hash1 The first part of the hash to verify. Length must be between 0 and 8 characters. Allowed characters are 0-9, a-f, A-F.
	 * @param Hash2 The second part of the hash to verify. Length must be between 0 and 8 characters. Allowed characters are 0-9, a-f, A-F.
	 * @param Hash3 The third part of the hash to verify. Length must be between 0 and 8 characters. Allowed characters are 0-9, a-f, A-F.
	 * @param Hash4 The fourth part of the hash to verify. Length must be between 0 and 8 characters. Allowed characters are 0-9, a-f, A-F.
	 * @param Hash5 The fifth part of the hash to verify. Length must be between 0 and 8 characters. Allowed characters are 0-9, a-f, A-F.
	 * 
	 * @param SessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.
	 *  
	 * @param AuditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 *
	 */
	public static byte[] verifySignatureLarge( 
		String IssuerGroup, 
		String UserID, 
		String UserSign,
		String Hash1,
		String Hash2,
		String Hash3,
		String Hash4,
		String Hash5,
		String SessionID, 
		String AuditID) 
	throws MessageBuilderException, FilterException {
		
		/* Check parameters */
		Filter.checkString("IssuerGroup", IssuerGroup, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("SessionID", SessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", AuditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
		Filter.checkString("UserID", UserID, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserSign", UserSign, 1, 14, eCode3Defines.ALLOWED_CHARS);
		// Each of the five hash parts may be empty or up to 8 hex characters, so together they
		// carry at most 5 × 8 = 40 hex characters.
		Filter.checkString("Hash1", Hash1, 0, 8, eCode3Defines.HEX_DIGITS);
		Filter.checkString("Hash2", Hash2, 0, 8, eCode3Defines.HEX_DIGITS);
		Filter.checkString("Hash3", Hash3, 0, 8, eCode3Defines.HEX_DIGITS);
		Filter.checkString("Hash4", Hash4, 0, 8, eCode3Defines.HEX_DIGITS);
		Filter.checkString("Hash5", Hash5, 0, 8, eCode3Defines.HEX_DIGITS);
	
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(IssuerGroup);
		tlvtrmt.addParameterBlockString(UserID);
		tlvtrmt.addParameterBlockString(UserSign);
		// All five hash blocks are sent even when empty, so Hash3 is always the third hash
		// position whatever Hash1 and Hash2 hold.
		tlvtrmt.addParameterBlockString(Hash1);
		tlvtrmt.addParameterBlockString(Hash2);
		tlvtrmt.addParameterBlockString(Hash3);
		tlvtrmt.addParameterBlockString(Hash4);
		// Hash5 is sent even when empty.
		tlvtrmt.addParameterBlockString(Hash5);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.VERIFY_SIGNATURE_LARGE, SessionID, AuditID, "VCJ313");
	
		return tlvtrmt.getMessage();
	}
	
	
	/**
	 * Builds a two-step superVerifySignature credential verify request. 
	 * 
	 * @param IssuerGroup The issuer group of <code>UserID</code>.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserID The user's user id. Length must be between 4 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserSign1 The first signature to verify. Length must be between 1 and 14 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserHash1 The first hash to verify. Must be exactly 8 characters. Allowed characters are 0-9.
	 * 
	 * @param UserSign2 The second signature to verify. Length must be between 1 and 14 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserHash2 The second hash to verify. Must be exactly 8 characters. Allowed characters are 0-9.
	 * 
	 * @param SessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.
	 *  
	 * @param AuditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 *
	 */
	public static byte[] superVerifySignature( 
		String IssuerGroup, 
		String UserID, 
		String UserSign1,
		String UserHash1,
		String UserSign2, 
		String UserHash2, 
		String SessionID, 
		String AuditID) 
	throws MessageBuilderException, FilterException {
		
		/* Check parameters */
		Filter.checkString("IssuerGroup", IssuerGroup, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserID", UserID, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserSign1", UserSign1, 1, 14, eCode3Defines.ALLOWED_CHARS);
		// Each hash must be exactly eight digits, e.g. "12345678"; hex letters are not accepted
		// here, unlike in verifySignatureLarge.
		Filter.checkString("UserHash1", UserHash1, 8, 8, eCode3Defines.DIGITS);
		Filter.checkString("UserSign2", UserSign2, 1, 14, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserHash2", UserHash2, 8, 8, eCode3Defines.DIGITS);
		Filter.checkString("SessionID", SessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", AuditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
	
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(IssuerGroup);
		tlvtrmt.addParameterBlockString(UserID);
		// The two credentials are interleaved as sign, hash, sign, hash. Each hash directly
		// follows the signature it belongs to.
		tlvtrmt.addParameterBlockString(UserSign1);
		tlvtrmt.addParameterBlockString(UserHash1);
		tlvtrmt.addParameterBlockString(UserSign2);
		// UserHash2 is the last block.
		tlvtrmt.addParameterBlockString(UserHash2);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.SUPER_VERIFY_SIGNATURE, SessionID, AuditID, "VCJ313");
	
		return tlvtrmt.getMessage();
	}
	

	/**
	 * Builds a transaction signature credential verify request. 
	 * 
	 * @param UserIssuer The issuer group of <code>UserID</code>.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserID The user's user id. Length must be between 0 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param cardNumber The card number. Length must be between 0 and 24 characters. 
	 * Allowed characters are 0-9.
	 * 
	 * @param expireDate The card expiry date. Format is YYYYMMDD. Length must be between 0 and 8 characters. 
	 * Allowed characters are 0-9.
	 * 
	 * @param UserSign The signature to verify. Length must be between 1 and 14 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserHash The hash to verify. Length must be between 0 and 8 characters. Allowed characters are 0-9.
	 * 
	 * @param Amount The total amount. Length must be between 0 and 12 characters. Allowed characters are 0-9.
	 * 
	 * @param Currency The ISO 4217 currency code, padded with leading zeros. Length must be between 0 and 4 characters. 
	 * Allowed characters are 0-9.
	 * 
	 * @param tdsParts Array containing the reformatted TDS data as strings in the given order:<pre>
	 * part 0 - Transaction type indicator, 1 character
	 * part 1 - TransactionStatusCondition, 1 character
	 * part 2 - PosEntryMode, 2 characters
	 * part 3 - PosConditionCode, 2 characters
	 * part 4 - unused, 0 characters
	 * part 5 - CardExpireDate, 4 (YYMM)
	 * part 6 - PrevTransactionStatusCondition, 1 character
	 * part 7 - PrevPosEntryMode, 2 characters
	 * part 8 - PrevPosConditionCode, 2 characters
	 * part 9 - PrevPrevPosConditionCode, 2 characters
	 * </pre> Parts not needed may be null, or short arrays may be given.<br> 
	 * At most 10 parts; each given part must be 1 to 10 digits, and no part may follow an empty one.
	 * 
	 * @param SessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param AuditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.
	 *  
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 *
	 */
	public static byte[] verifyTransaction( 
		String UserIssuer,
		String UserID, 
		String cardNumber, 
		String expireDate, 
		String UserSign, 
		String UserHash,
		String Amount, 
		String Currency,
		String[] tdsParts,
		String SessionID, 
		String AuditID) 
	throws MessageBuilderException, FilterException {
				
		/* Check parameters */
		Filter.checkString("UserIssuer", UserIssuer, 4, 24, eCode3Defines.ALLOWED_CHARS);
		// UserID, card number, expiry date, hash, amount and currency may all be empty here
		// (minimum length 0). Only UserIssuer needs 4 to 24 characters, and UserSign needs 1 to
		// 14.
		Filter.checkString("UserID", UserID, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("CardNumber", cardNumber, 0, 24, eCode3Defines.DIGITS);
		Filter.checkString("ExpireDate", expireDate, 0, 8, eCode3Defines.DIGITS);
		Filter.checkString("UserSign", UserSign, 1, 14, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserHash", UserHash, 0, 8, eCode3Defines.DIGITS);
		Filter.checkString("Amount", Amount, 0, 12, eCode3Defines.DIGITS);
		Filter.checkString("Currency", Currency, 0, 4, eCode3Defines.DIGITS);
		// tdsParts must not be null: reading length on a null array throws NullPointerException.
		// The limit of 10 matches the ten parts listed in the javadoc, and it bounds
		// composeTDSData's output at 110 characters.
		if (tdsParts.length > eCode3Defines.TDS_MAX_PARTS) {
			throw new FilterException("Too many TDS parameters");
		}
		Filter.checkString("SessionID", SessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", AuditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
	
		// Composed only after every other field has passed. A TDS part that is out of order or not
		// 1 to 10 digits therefore raises FilterException from composeTDSData after the plain
		// field checks.
		String composedTDS = composeTDSData(tdsParts);
		
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(UserIssuer);
		tlvtrmt.addParameterBlockString(UserID);
		tlvtrmt.addParameterBlockString(cardNumber);
		tlvtrmt.addParameterBlockString(expireDate);
		tlvtrmt.addParameterBlockString(UserSign);
		tlvtrmt.addParameterBlockString(UserHash);
		tlvtrmt.addParameterBlockString(Amount);
		tlvtrmt.addParameterBlockString(Currency);
		// Always sent, as "" when no TDS part was given, so the block count stays at nine.
		tlvtrmt.addParameterBlockString(composedTDS);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.VERIFY_TRANSACTION, SessionID, AuditID, "VCJ313");
	
		return tlvtrmt.getMessage();
	}
	
	
	/**
	 * Builds a transaction signature credential verify request. 
	 * 
	 * @param UserIssuer The issuer group of <code>UserID</code>.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserID The user's user id. Length must be between 0 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param cardNumber The card number. Length must be between 0 and 24 characters. 
	 * Allowed characters are 0-9.
	 * 
	 * @param expireDate The card expiry date. Format is YYYYMMDD. Length must be between 0 and 8 characters. 
	 * Allowed characters are 0-9.
	 * 
	 * @param UserSign The signature to verify. Length must be between 1 and 14 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param data signature and reformatted TDS parameters as a hex-string<pre> 
	 * length === 40 characters
	 * offset 0-8  === Hash
	 * </pre>
	 * 
	 * @param SessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param AuditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.
	 *  
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 *
	 */
	public static byte[] verifyTransactionSpec( 
		String UserIssuer,
		String UserID, 
		String cardNumber, 
		String expireDate, 
		String UserSign, 
		String data,
		String SessionID, 
		String AuditID) 
	throws MessageBuilderException, FilterException {
				
		/* Check parameters */
		Filter.checkString("UserIssuer", UserIssuer, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserID", UserID, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("CardNumber", cardNumber, 0, 24, eCode3Defines.DIGITS);
		Filter.checkString("ExpireDate", expireDate, 0, 8, eCode3Defines.DIGITS);
		Filter.checkString("UserSign", UserSign, 1, 14, eCode3Defines.ALLOWED_CHARS);
		// data must be exactly 40 hex characters. This check is what keeps substring(0, 8) below
		// within range.
		Filter.checkString("Data", data, 40, 40, eCode3Defines.HEX_DIGITS);
		Filter.checkString("SessionID", SessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", AuditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
	
		// The first eight characters become the hash block, e.g. data starting "0A1B2C3D" gives
		// hash "0A1B2C3D". The full 40 characters are still sent whole as the last block, so the
		// hash appears in the message twice.
		String hash = data.substring(0, 8);
		
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(UserIssuer);
		tlvtrmt.addParameterBlockString(UserID);
		tlvtrmt.addParameterBlockString(cardNumber);
		tlvtrmt.addParameterBlockString(expireDate);
		tlvtrmt.addParameterBlockString(UserSign);
		tlvtrmt.addParameterBlockString(hash);
		// Blocks carry no names, only positions. Amount and currency go out as "" so this request
		// has the same nine string blocks, in the same order, as verifyTransaction, which also
		// uses type 'J'. Leaving them out would move data into the amount position.
		tlvtrmt.addParameterBlockString(""); // amount = unused
		tlvtrmt.addParameterBlockString(""); // currency code = unused
		// In verifyTransaction this last position holds the composed TDS string. Here it holds the
		// full 40-character data.
		tlvtrmt.addParameterBlockString(data);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.VERIFY_TRANSACTION, SessionID, AuditID, "VCJ313");
	
		return tlvtrmt.getMessage();
	}
	
	
	/**
	 * Builds a customer authentication signature verification request (CAP). 
	 * 
	 * @param userIssuer The issuer group of <code>UserID</code>.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param userID The user's user id. Length must be between 0 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param cardNumber The card number. Length must be between 0 and 24 characters. 
	 * Allowed characters are 0-9.
	 * 
	 * @param expireDate The card expiry date. Format is YYYYMMDD. Length must be between 0 and 8 characters. 
	 * Allowed characters are 0-9.
	 * 
	 * @param UserSign The signature to verify. Length must be between 1 and 14 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserHash The hash to verify. Length must be between 0 and 8 characters. Allowed characters are 0-9.
	 * 
	 * @param Amount The total amount. Length must be between 0 and 12 characters. Allowed characters are 0-9.
	 * 
	 * @param Currency The ISO 4217 currency code, padded with leading zeros. Length must be between 0 and 4 characters. 
	 * Allowed characters are 0-9.
	 * 
	 * @param tdsParts Array containing the reformatted TDS data as strings in the given order:<pre>
	 * part 0 - Transaction type indicator, 1 character
	 * part 1 - TransactionStatusCondition, 1 character
	 * part 2 - PosEntryMode, 2 characters
	 * part 3 - PosConditionCode, 2 characters
	 * part 4 - unused, 0 characters
	 * part 5 - CardExpireDate, 4 (YYMM)
	 * part 6 - PrevTransactionStatusCondition, 1 character
	 * part 7 - PrevPosEntryMode, 2 characters
	 * part 8 - PrevPosConditionCode, 2 characters
	 * part 9 - PrevPrevPosConditionCode, 2 characters
	 * </pre> Parts not needed may be null, or short arrays may be given.<br> 
	 * At most 10 parts; each given part must be 1 to 10 digits, and no part may follow an empty one.
	 * 
	 * @param SessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param AuditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.
	 *  
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 *
	 */
	public static byte[] verifyCAP( 
		String userIssuer,
		String userID, 
		String cardNumber, 
		String expireDate, 
		String UserSign, 
		String UserHash,
		String Amount, 
		String Currency,
		String[] tdsParts,
		String SessionID, 
		String AuditID) 
	throws MessageBuilderException, FilterException {
				
		/* Check parameters */
		Filter.checkString("UserIssuer", userIssuer, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserID", userID, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("CardNumber", cardNumber, 0, 24, eCode3Defines.DIGITS);
		Filter.checkString("ExpireDate", expireDate, 0, 8, eCode3Defines.DIGITS);
		Filter.checkString("UserSign", UserSign, 1, 14, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserHash", UserHash, 0, 8, eCode3Defines.DIGITS);
		Filter.checkString("Amount", Amount, 0, 12, eCode3Defines.DIGITS);
		Filter.checkString("Currency", Currency, 0, 4, eCode3Defines.DIGITS);
		// tdsParts must not be null, and at most ten parts are accepted, as in verifyTransaction.
		if (tdsParts.length > eCode3Defines.TDS_MAX_PARTS) {
			throw new FilterException("Too many TDS parameters");
		}
		Filter.checkString("SessionID", SessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", AuditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
	
		// Same composition as verifyTransaction: parts joined with 'F' and padded to even length,
		// e.g. {"1", "2"} gives "1F2F".
		String composedTDS = composeTDSData(tdsParts);
		
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(userIssuer);
		tlvtrmt.addParameterBlockString(userID);
		tlvtrmt.addParameterBlockString(cardNumber);
		tlvtrmt.addParameterBlockString(expireDate);
		tlvtrmt.addParameterBlockString(UserSign);
		tlvtrmt.addParameterBlockString(UserHash);
		tlvtrmt.addParameterBlockString(Amount);
		tlvtrmt.addParameterBlockString(Currency);
		// Always sent, as "" when no TDS part was given. Type 'o' is lowercase and is shared with
		// verifyCAPSpec, which uses the same nine-block layout.
		tlvtrmt.addParameterBlockString(composedTDS);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.VERIFY_CAP, SessionID, AuditID, "VCJ313");
	
		return tlvtrmt.getMessage();
	}
	
	
	/**
	 * Builds a customer authentication signature verification request (CAP).<br><br><b>
	 * Use only this method to do CAP if the information can not fit into the TDS part of the message.
	 * Otherwise use <code>verifyCAP</code> which sends the TDS information as well.</b>
	 * 
	 * @param userIssuer The issuer group of <code>UserID</code>.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param userID The user's user id. Length must be between 0 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param cardNumber The card number. Length must be between 0 and 24 characters. 
	 * Allowed characters are 0-9.
	 * 
	 * @param expireDate The card expiry date. Format is YYYYMMDD. Length must be between 0 and 8 characters. 
	 * Allowed characters are 0-9.
	 * 
	 * @param UserSign The signature to verify. Length must be between 1 and 14 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param signData signature and reformatted TDS parameters as a hex-string<pre> 
	 * length === 40 characters
	 * offset 0-8  === Hash
	 * </pre>
	 * 
	 * @param sessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param auditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.
	 *  
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 *
	 */
	public static byte[] verifyCAPSpec( 
		String userIssuer,
		String userID, 
		String cardNumber, 
		String expireDate, 
		String UserSign, 
		String signData,
		String sessionID, 
		String auditID) 
	throws MessageBuilderException, FilterException {
				
		/* Check parameters */
		Filter.checkString("UserIssuer", userIssuer, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserID", userID, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("CardNumber", cardNumber, 0, 24, eCode3Defines.DIGITS);
		Filter.checkString("ExpireDate", expireDate, 0, 8, eCode3Defines.DIGITS);
		Filter.checkString("UserSign", UserSign, 1, 14, eCode3Defines.ALLOWED_CHARS);
		// signData must be exactly 40 hex characters, which keeps substring(0, 8) below within
		// range.
		Filter.checkString("SignData", signData, 40, 40, eCode3Defines.HEX_DIGITS);
		Filter.checkString("SessionID", sessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", auditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
	
		// The first eight characters of signData become the hash block, and the full string is
		// sent again as the last block.
		String hash = signData.substring(0, 8);
		
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(userIssuer);
		tlvtrmt.addParameterBlockString(userID);
		tlvtrmt.addParameterBlockString(cardNumber);
		tlvtrmt.addParameterBlockString(expireDate);
		tlvtrmt.addParameterBlockString(UserSign);
		tlvtrmt.addParameterBlockString(hash);
		// Empty amount and currency keep this request in the same nine-block layout as verifyCAP,
		// which also uses type 'o'. Removing either would move signData into a different position.
		tlvtrmt.addParameterBlockString(""); // amount = unused
		tlvtrmt.addParameterBlockString(""); // currency code = unused
		// In verifyCAP this position holds the composed TDS string. Here it holds the full
		// 40-character signData.
		tlvtrmt.addParameterBlockString(signData);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.VERIFY_CAP, sessionID, auditID, "VCJ313");
	
		return tlvtrmt.getMessage();
	}
	
	
	/**
	 * Builds a non-sensitive part of OTP code request.
	 *  
	 * @param IssuerGroup The issuer group of <code>UserID</code>.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserID The user's user id. Length must be between 4 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param seqNbrInfo A hex-string containing information about data sent.<br>
	 * Octet    Value<br>
	 * 0        Device type,  <pre>00- Unknown<br>01- MIDP client<br>02- WAP client<br>03- PC client<br>04- Smart card (RUBY specific)</pre>
	 * 1        (Device specific)<br>
	 * 2        (Device specific)<br>
	 * 3        Reserved (flags?)<br>
	 * Length must be between 2 and 4 characters. The characters must be in the range 0-9, A-F, a-f. 
	 * 
	 * @param SessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param AuditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.  
	 * 
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 *
	 */
	public static byte[] getCodePrefix(
		String IssuerGroup,
		String UserID,
		String seqNbrInfo,
		String SessionID,
		String AuditID)
	throws MessageBuilderException, FilterException {

		/* Check parameters */
		Filter.checkString("IssuerGroup", IssuerGroup, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserID", UserID, 4, 24, eCode3Defines.ALLOWED_CHARS);
		// seqNbrInfo must be 2 to 4 hex characters.
		Filter.checkString("SeqNrInfo", seqNbrInfo, 2, 4, eCode3Defines.HEX_DIGITS);
		Filter.checkString("SessionID", SessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", AuditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);

		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(IssuerGroup);
		tlvtrmt.addParameterBlockString(UserID);
		// seqNbrInfo is the last block.
		tlvtrmt.addParameterBlockString(seqNbrInfo);

		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.GET_CODE_PREFIX, SessionID, AuditID, "VCJ313");

		return tlvtrmt.getMessage();
	}


	/**
	 * Builds a matrix credentials verify request.
	 * 
	 * @param IssuerGroup The issuer group of <code>UserID</code>.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserID The user's user id. Length must be between 4 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserCode The signature to verify. Length must be between 6 and 14 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserCoords String containing the coordinates. 
	 * Length must be between 12 and 16 characters. Allowed characters are 0-9.
	 *  
	 * @param SessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param AuditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.  
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 *   
	 */
	public static byte[] verifyMatrixCode( 
		String IssuerGroup, 
		String UserID, 
		String UserCode, 
		String UserCoords,
		String SessionID, 
		String AuditID) 
	throws MessageBuilderException, FilterException {
		
		/* Check parameters */
		Filter.checkString("IssuerGroup", IssuerGroup, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("SessionID", SessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", AuditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
		Filter.checkString("UserID", UserID, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserCode", UserCode, 6, 14, eCode3Defines.ALLOWED_CHARS);
		// UserCoords must be 12 to 16 digits; UserCode must be 6 to 14 characters.
		Filter.checkString("UserCoords", UserCoords, 12, 16, eCode3Defines.DIGITS);
	
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(IssuerGroup);
		tlvtrmt.addParameterBlockString(UserID);
		tlvtrmt.addParameterBlockString(UserCode);
		// UserCoords is the last block.
		tlvtrmt.addParameterBlockString(UserCoords);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.VERIFY_MATRIX_CODE, SessionID, AuditID, "VCJ313");
	
		// Type 'e' is lowercase; uppercase 'E' belongs to superVerifySignature.
		return tlvtrmt.getMessage();
	}


	/**
	 * Builds an operator credential verify request. 
	 * 
	 * @param IssuerGroup The issuer group of <code>OperatorID</code>.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param OperatorID The operator's user id. Length must be between 4 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param OperatorOTP The OTP to verify. Length must be between 1 and 14 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param SessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param AuditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 *
	 */
	public static byte[] verifyOperator( 
		String IssuerGroup, 
		String OperatorID, 
		String OperatorOTP,
		String SessionID, 
		String AuditID) 
	throws MessageBuilderException, FilterException {
		
		/* Check parameters */
		Filter.checkString("IssuerGroup", IssuerGroup, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("OperatorID", OperatorID, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("OperatorOTP", OperatorOTP, 1, 14, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("SessionID", SessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", AuditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
		
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(IssuerGroup);
		tlvtrmt.addParameterBlockString(OperatorID);
		// OperatorOTP is the last block.
		tlvtrmt.addParameterBlockString(OperatorOTP);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.VERIFY_OPERATOR, SessionID, AuditID, "VCJ313");
		
		// Type 'O' is uppercase; lowercase 'o' is used by verifyCAP and verifyCAPSpec. Header
		// letters are case-sensitive.
		return tlvtrmt.getMessage();
	}
	
	
	/*
	 **************************    Utility operations     ***************************
	 */
	
	/**
	 * Builds a request to send an SMS message.
	 * 
	 * @param userIssuer The OTP user's issuer group
	 * @param userID The OTP user's user id
	 * @param gidVersion The current GID version
	 * @param hash The SALT-hash of the password
	 * @param timeLimit The current date in YYYYMMDD format
	 * @param phoneNumber The Cell phone number, as used when sending the SMS
	 * @param smsText The text to send
	 * @param smsTextOTPPos Three-digit decimal number, with leading zeros, telling which character of the message is the first OTP letter.
	 * @param smsTextSACPos Three-digit decimal number, with leading zeros, telling which character of the message is the first SAC letter.
	 * @param smsTemplateID The ID of the template to use for the SMS text
	 * @param sessionID Session id
	 * @param auditID Audit Id (40 hex digits)
	 * 
	 * @return a byte array containing the message
	 * 
	 * @throws FilterException if any of the parameters are considered invalid
	 * @throws MessageBuilderException 
	 */
	public static byte[] sendSMS(
		String userIssuer, 
		String userID, 
		String gidVersion, 
		String hash, 
		String timeLimit, 
		String phoneNumber, 
		String smsText,
		String smsTextOTPPos, 
		String smsTextSACPos, 
		String smsTemplateID, 
		String sessionID, 
		String auditID) 
	throws MessageBuilderException, FilterException {
		
		Filter.checkString("IssuerGroup", userIssuer, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserID", userID, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("GIDVersion", gidVersion, 0, 2, eCode3Defines.HEX_DIGITS);
		// filter checks below is way too strict!?
		Filter.checkString("UserHash", hash, 0, 40, eCode3Defines.HEX_DIGITS);
		// timeLimit must be exactly eight digits; a shorter value fails.
		Filter.checkString("TimeLimit", timeLimit, 8, 8, eCode3Defines.DIGITS);
		Filter.checkString("PhoneNumber", phoneNumber,0,24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("SMSText",smsText,0,255, eCode3Defines.ALLOWED_CHARS); //TODO umlauts in smsText!!!
		// Positions must be exactly three digits with leading zeros, e.g. character 7 is passed as
		// "007". A value like "7" fails.
		Filter.checkString("SMSTextOTPPos",smsTextOTPPos,3,3,eCode3Defines.DIGITS); 
		Filter.checkString("SMSTextSACPos",smsTextSACPos,3,3,eCode3Defines.DIGITS);
		Filter.checkString("SMSTemplateID", smsTemplateID, 0, 255, eCode3Defines.ALLOWED_CHARS); 
		Filter.checkString("SessionID", sessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", auditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
				
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(userIssuer);
		tlvtrmt.addParameterBlockString(userID);
		tlvtrmt.addParameterBlockString(gidVersion);
		// hash is sent even when empty.
		tlvtrmt.addParameterBlockString(hash);
		tlvtrmt.addParameterBlockString(timeLimit);
		tlvtrmt.addParameterBlockString(phoneNumber);
		// smsText is sent in its own block, in the same order as the parameters.
		tlvtrmt.addParameterBlockString(smsText);
		tlvtrmt.addParameterBlockString(smsTextOTPPos);
		tlvtrmt.addParameterBlockString(smsTextSACPos);
		// smsTemplateID is the last block and may be empty.
		tlvtrmt.addParameterBlockString(smsTemplateID);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.SEND_SMS, sessionID, auditID, "VCJ313");
						
		return tlvtrmt.getMessage();
	}
	
	
	/**
	 * Retrieve OTP immediately
	 * 
	 * @param userIssuer The OTP user's issuer group
	 * @param userID The OTP user's user id
	 * @param gidVersion The current GID version
	 * @param hash The SALT-hash of the password
	 * @param timeLimit The current date in YYYYMMDD format
	 * @param sessionID Session id
	 * @param auditID Audit Id (40 hex digits)
	 * 
	 * @return a byte array containing the message
	 * 
	 * @throws FilterException if any of the parameters are considered invalid
	 * @throws MessageBuilderException 
	 */
	public static byte[] retrieveOTP(
		String userIssuer,
		String userID,
		String gidVersion,
		String hash,
		String timeLimit,
		String sessionID,
		String auditID) 
	throws MessageBuilderException, FilterException {

		Filter.checkString("IssuerGroup", userIssuer, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserID", userID, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("GIDVersion", gidVersion, 0, 2, eCode3Defines.HEX_DIGITS);
		Filter.checkString("SignData", hash, 0, 40, eCode3Defines.HEX_DIGITS);
		Filter.checkString("TimeLimit", timeLimit, 8, 8, eCode3Defines.DIGITS);
		Filter.checkString("SessionID", sessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", auditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);

		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(userIssuer);
		tlvtrmt.addParameterBlockString(userID);
		tlvtrmt.addParameterBlockString(gidVersion);
		// hash may be empty or up to 40 hex characters, and is sent between gidVersion and
		// timeLimit.
		tlvtrmt.addParameterBlockString(hash);
		// timeLimit is the last block.
		tlvtrmt.addParameterBlockString(timeLimit);

		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.RETRIEVE_OTP, sessionID, auditID, "VCJ313");

		return tlvtrmt.getMessage();
	}
	
	
	/**
	 * Retrieve encrypted OTP immediately.
	 * 
	 * @param userIssuer The OTP user's issuer group
	 * @param userID The OTP user's user id
	 * @param signData Hex string containing a signature of the data after this point.
	 * hashcode over the data, 4 bytes (8 digits hex)
	 * @param response Challenge response (1-14 hex chars)
	 * @param timeLimit The current date in YYYYMMDD format
	 * @param atc Current encrypted ATC value (5 digits)
	 * @param sessionID Session id
	 * @param auditID Audit Id (40 hex digits)
	 * 
	 * @return a byte array containing the message
	 *
	 * @throws FilterException if any of the parameters are considered invalid
	 * @throws MessageBuilderException 
	 */
	public static byte[] retrieveEncryptedOTP(
		String userIssuer,
		String userID,
		String signData,
		String response,
		String timeLimit,
		String atc,
		String sessionID,
		String auditID) 
	throws FilterException, MessageBuilderException {

		Filter.checkString("IssuerGroup", userIssuer, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserID", userID, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("SignData", signData, 8, 8, eCode3Defines.HEX_DIGITS, true);
		// response must be 1 to 14 hex characters.
		Filter.checkString("Response", response, 1, 14, eCode3Defines.HEX_DIGITS);
		Filter.checkString("TimeLimit", timeLimit, 8, 8, eCode3Defines.DIGITS);
		// atc must be exactly five digits.
		Filter.checkString("ATC", atc, 5, 5, eCode3Defines.DIGITS);
		Filter.checkString("SessionID", sessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", auditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);

		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(userIssuer);
		tlvtrmt.addParameterBlockString(userID);
		tlvtrmt.addParameterBlockString(signData);
		tlvtrmt.addParameterBlockString(response);
		tlvtrmt.addParameterBlockString(timeLimit);
		// atc is the last block, after timeLimit.
		tlvtrmt.addParameterBlockString(atc);

		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.RETRIEVE_ENCRYPTED_OTP, sessionID, auditID, "VCJ313");

		return tlvtrmt.getMessage();
	}
	
	
	/**
	 * Get information on devices for a user.
	 * 
	 * @param userIssuer The OTP user's issuer group
	 * @param userID The OTP user's user id
	 * @param sessionID session id
	 * @param auditID audit id (40 hex digits)
	 * 
	 * @return a byte array containing the message
	 * 
	 * @throws MessageBuilderException
	 * @throws FilterException if any of the parameters are considered invalid
	 */	
	public static byte[] getUserDevices(
		String userIssuer, 
		String userID, 
		String sessionID, 
		String auditID) 
	throws MessageBuilderException, FilterException {

		Filter.checkString("IssuerGroup", userIssuer, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserID", userID, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("SessionID", sessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", auditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
		
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(userIssuer);
		// Only issuer and user ID are sent after ID_Type.
		tlvtrmt.addParameterBlockString(userID);
				
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.GET_USER_DEVICES, sessionID, auditID, "VCJ313");
						
		return tlvtrmt.getMessage();
	}
	
	
	/**
	 * Gets the time limited code to unblock a card
	 * 
	 * @param operatorIssuer Operator issuer name
	 * @param operatorID Operator ID
	 * @param operatorOTP Operator credential
	 * @param issuer Issuer name of the client to unblock
	 * @param cardNumber Card number of client to unblock
	 * @param expireDate Expire date of client to unblock
	 * @param pukData Hex string of exactly 14 characters
	 * @param sessionID Unique session id
	 * @param auditID Unique match id
	 * 
	 * @return a byte array containing the message
	 *
	 * @throws MessageBuilderException 
	 * @throws FilterException if any of the parameters are considered invalid
	 */
	public static byte[] retrievePukCode(
		String operatorIssuer, 
		String operatorID, 
		String operatorOTP, 
		String issuer,
		String cardNumber, 
		String expireDate, 
		String pukData, 
		String sessionID,
		String auditID) 
	throws MessageBuilderException, FilterException {

		/* Check parameters */
		Filter.checkString("OperatorIssuerGroup", operatorIssuer, 0, 24, eCode3Defines.ALLOWED_CHARS);
		// Operator fields may be empty, but their three blocks are always sent ahead of the second
		// ID_Type.
		Filter.checkString("OperatorID", operatorID, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("OperatorOTP", operatorOTP, 0, 14, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("IssuerGroup", issuer, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("CardNumber", cardNumber, 4, 24, eCode3Defines.DIGITS);
		Filter.checkString("ExpireDate", expireDate, 8, 8, eCode3Defines.DIGITS);
		// pukData must be exactly 14 hex characters.
		Filter.checkString("PUKData", pukData, 14, 14, eCode3Defines.HEX_DIGITS);
		Filter.checkString("SessionID", sessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", auditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);

		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(operatorIssuer);
		tlvtrmt.addParameterBlockString(operatorID);
		tlvtrmt.addParameterBlockString(operatorOTP);
		// The second ID_Type opens the group for the client whose card is unblocked. The card
		// number and expiry date here are required, 4 to 24 digits and exactly 8 digits.
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(issuer);
		tlvtrmt.addParameterBlockString(cardNumber);
		tlvtrmt.addParameterBlockString(expireDate);
		// pukData is the last block.
		tlvtrmt.addParameterBlockString(pukData);

		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.RETRIEVE_PUKCODE, sessionID, auditID, "VCJ313");

		return tlvtrmt.getMessage();
	}
	
	
	/*
	 **************************    Unlock operations     ***************************
	 */

	/**
	 * Builds an Unlock OTP credential verify request. 
	 * Takes double input: a valid OperatorOTP and the user credential to unlock.
	 * 
	 * @param OperatorIssuerGroup The issuer group of <code>OperatorID</code>.
	 * Length must be between 0 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param OperatorID The operator's user id. Length must be between 0 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param OperatorOTP The OTP to verify. Length must be between 0 and 14 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserIssuerGroup Issuer group to the user to unlock.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserID Id for the user to unlock.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserOTP One OTP from the user to unlock.
	 * Length must be between 1 and 14 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param SyncToSeqNr The sequence number to synchronise to.
	 * Length must be between 0 and 8 characters. Allowed characters are 0-9.
	 * 
	 * @param SessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param AuditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.  
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 *
	 */
	public static byte[] unlockOTP( 
		String OperatorIssuerGroup, 
		String OperatorID, 
		String OperatorOTP,
		String UserIssuerGroup, 
		String UserID, 
		String UserOTP,
		String SyncToSeqNr,
		String SessionID, 
		String AuditID) 
	throws MessageBuilderException, FilterException {
		
		/* Check parameters */
		Filter.checkString("OperatorIssuerGroup", OperatorIssuerGroup, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("OperatorID", OperatorID, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("OperatorOTP", OperatorOTP, 0, 14, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserIssuerGroup", UserIssuerGroup, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserID", UserID, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserOTP", UserOTP, 1, 14, eCode3Defines.ALLOWED_CHARS);
		// SyncToSeqNr may be empty; its block is sent either way as the last one.
		Filter.checkString("SyncToSeqNr", SyncToSeqNr, 0, 8, eCode3Defines.DIGITS);
		Filter.checkString("SessionID", SessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", AuditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
		
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(OperatorIssuerGroup);
		tlvtrmt.addParameterBlockString(OperatorID);
		tlvtrmt.addParameterBlockString(OperatorOTP);
		// The second ID_Type separates the operator group (issuer, ID, OTP) from the user group
		// (issuer, ID, OTP, sequence number).
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(UserIssuerGroup);
		tlvtrmt.addParameterBlockString(UserID);
		tlvtrmt.addParameterBlockString(UserOTP);
		// SyncToSeqNr is the last block of the user group.
		tlvtrmt.addParameterBlockString(SyncToSeqNr);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.UNLOCK_OTP, SessionID, AuditID, "VCJ313");
		
		return tlvtrmt.getMessage();
	}
	

	/**
	 * Builds an Unlock signature credential verify request. 
	 * Takes double input: a valid OperatorOTP and the user credential to unlock.
	 * 
	 * @param OperatorIssuerGroup The issuer group of <code>OperatorID</code>.
	 * Length must be between 0 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param OperatorID The operator's user id. Length must be between 0 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param OperatorOTP The OTP to verify. Length must be between 0 and 14 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserIssuerGroup Issuer group to the user to unlock.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserID Id for the user to unlock.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserSignature One signature from the user to unlock.
	 * Length must be between 1 and 14 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserHash the hash string
	 * Length must be between 8 and 40 characters. Allowed characters are 0-9, A-F, a-f.
	 * 
	 * @param Amount the amount string
	 * Length must between 0 and 12 characters. Allowed characters are 0-9.
	 * 
	 * @param Currency ISO-4217 currency code
	 * Length must between 0 and 4 characters. Allowed characters are 0-9.
	 * 
	 * @param SyncToSeqNr The sequence number to synchronise to.
	 * Length must be between 0 and 8 characters. Allowed characters are 0-9.
	 * 
	 * @param SessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param AuditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.  
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 *
	 */
	public static byte[] unlockSignature( 
		String OperatorIssuerGroup, 
		String OperatorID, 
		String OperatorOTP,
		String UserIssuerGroup, 
		String UserID, 
		String UserSignature,
		String UserHash,
		String Amount,
		String Currency,
		String SyncToSeqNr,
		String SessionID, 
		String AuditID) 
	throws MessageBuilderException, FilterException {
		
		/* Check parameters */
		Filter.checkString("OperatorIssuerGroup", OperatorIssuerGroup, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("OperatorID", OperatorID, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("OperatorOTP", OperatorOTP, 0, 14, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserIssuerGroup", UserIssuerGroup, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserID", UserID, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserSignature", UserSignature, 1, 14, eCode3Defines.ALLOWED_CHARS);
		// UserHash here is hex and 8 to 40 characters long, unlike the 8-digit decimal hashes in
		// verifySignature.
		Filter.checkString("UserHash", UserHash, 8, 40, eCode3Defines.HEX_DIGITS);
		Filter.checkString("Amount", Amount, 0, 12, eCode3Defines.DIGITS);
		Filter.checkString("Currency", Currency, 0, 4, eCode3Defines.DIGITS);
		Filter.checkString("SyncToSeqNr", SyncToSeqNr, 0, 8, eCode3Defines.DIGITS);
		Filter.checkString("SessionID", SessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", AuditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
		
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(OperatorIssuerGroup);
		tlvtrmt.addParameterBlockString(OperatorID);
		tlvtrmt.addParameterBlockString(OperatorOTP);
		// The second ID_Type starts the user group, which carries seven string blocks ending with
		// SyncToSeqNr.
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(UserIssuerGroup);
		tlvtrmt.addParameterBlockString(UserID);
		tlvtrmt.addParameterBlockString(UserSignature);
		tlvtrmt.addParameterBlockString(UserHash);
		tlvtrmt.addParameterBlockString(Amount);
		tlvtrmt.addParameterBlockString(Currency);
		// SyncToSeqNr closes the user group after Amount and Currency.
		tlvtrmt.addParameterBlockString(SyncToSeqNr);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.UNLOCK_SIGNATURE, SessionID, AuditID, "VCJ313");
		
		return tlvtrmt.getMessage();
	}
	

	/**
	 * Unlock a user matrix code. 
	 * 
	 * @param OperatorIssuerGroup The issuer group of <code>OperatorID</code>.
	 * Length must be between 0 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param OperatorID The operator's user id. Length must be between 0 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param OperatorOTP The OTP to verify. Length must be between 0 and 14 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserIssuerGroup Issuer group to the user to unlock.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserID Id for the user to unlock.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserCode One code from the user to unlock.
	 * Length must be between 6 and 14 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserCoords The coordinates.
	 * Length must be between 12 and 16 characters. Allowed characters are 0-9.
	 * 
	 * @param SessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param AuditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.  
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 *
	 */
	public static byte[] unlockMatrixCode( 
		String OperatorIssuerGroup, 
		String OperatorID, 
		String OperatorOTP,
		String UserIssuerGroup, 
		String UserID, 
		String UserCode, 
		String UserCoords,
		String SessionID, 
		String AuditID) 
	throws MessageBuilderException, FilterException {
		
		/* Check parameters */
		Filter.checkString("OperatorIssuerGroup", OperatorIssuerGroup, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("OperatorID", OperatorID, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("OperatorOTP", OperatorOTP, 0, 14, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserIssuerGroup", UserIssuerGroup, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserID", UserID, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserCode", UserCode, 6, 14, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserCoords", UserCoords, 12, 16, eCode3Defines.DIGITS);
		Filter.checkString("SessionID", SessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", AuditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
		
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(OperatorIssuerGroup);
		tlvtrmt.addParameterBlockString(OperatorID);
		tlvtrmt.addParameterBlockString(OperatorOTP);
		// The second ID_Type starts the user group. UserCode must be 6 to 14 characters and
		// UserCoords 12 to 16 digits, as in verifyMatrixCode.
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(UserIssuerGroup);
		tlvtrmt.addParameterBlockString(UserID);
		tlvtrmt.addParameterBlockString(UserCode);
		// UserCoords is the last block.
		tlvtrmt.addParameterBlockString(UserCoords);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.UNLOCK_MATRIX_CODE, SessionID, AuditID, "VCJ313");
		
		return tlvtrmt.getMessage();
	}
	

	/**
	 * Builds a lock Generator request. 
	 * Takes double input: an operator and the user generator to lock.
	 * 
	 * @param OperatorIssuerGroup The issuer group of <code>OperatorID</code>.
	 * Length must be between 0 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param OperatorID The operator's user id. Length must be between 0 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserIssuerGroup Issuer group to the user to lock.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserID Id for the user to lock.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserGidVersion the current GID version
	 * Length must between 0 and 2 characters. Allowed characters are 0-9, a-f, A-F.
	 * 
	 * @param SessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param AuditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.  
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 *
	 */
	public static byte[] lockGenerator( 
		String OperatorIssuerGroup, 
		String OperatorID, 
		String UserIssuerGroup, 
		String UserID,
		String UserGidVersion,
		String SessionID, 
		String AuditID) 
	throws MessageBuilderException, FilterException {
		
		/* Check parameters */
		Filter.checkString("OperatorIssuerGroup", OperatorIssuerGroup, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("OperatorID", OperatorID, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserIssuerGroup", UserIssuerGroup, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserID", UserID, 4, 24, eCode3Defines.ALLOWED_CHARS);
		// UserGidVersion may be empty or up to two hex characters.
		Filter.checkString("UserGidVersion", UserGidVersion, 0, 2, eCode3Defines.HEX_DIGITS);
		Filter.checkString("SessionID", SessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", AuditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
		Filter.checkString("GIDVersion", UserGidVersion, 0, 2, eCode3Defines.HEX_DIGITS);
		
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(OperatorIssuerGroup);
		tlvtrmt.addParameterBlockString(OperatorID);
		// The operator group here has two strings, issuer and ID, with no OTP block. Requests that
		// take an operator OTP put it third in that group.
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(UserIssuerGroup);
		tlvtrmt.addParameterBlockString(UserID);
		// UserGidVersion is the last block of the user group.
		tlvtrmt.addParameterBlockString(UserGidVersion);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.LOCK_GENERATOR, SessionID, AuditID, "VCJ313");
		
		return tlvtrmt.getMessage();
	}
	

	/*
	 **************************    Block operations     ***************************
	 */
	
	/**
	 * Builds a lock password credential verify request. Takes double input: an operator and the user credential to lock.
	 * 
	 * @param OperatorIssuerGroup The issuer group of <code>OperatorID</code>.
	 * Length must be between 0 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param OperatorID The operator's user id. Length must be between 0 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserIssuerGroup The issuer group of <code>UserID</code>.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserID User id. Length must be between 4 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param SessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param AuditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.  
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 *
	 */
	public static byte[] lockPassword( 
		String OperatorIssuerGroup, 
		String OperatorID, 
		String UserIssuerGroup, 
		String UserID,
		String SessionID, 
		String AuditID) 
	throws MessageBuilderException, FilterException {
		
		/* Check parameters */
		Filter.checkString("OperatorIssuerGroup", OperatorIssuerGroup, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("OperatorID", OperatorID, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserIssuerGroup", UserIssuerGroup, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserID", UserID, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("SessionID", SessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", AuditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
		
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		// The operator group is issuer and ID only. Type 'S' is uppercase and differs from the
		// lowercase 's' used by getPasswordInfo.
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(OperatorIssuerGroup);
		tlvtrmt.addParameterBlockString(OperatorID);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(UserIssuerGroup);
		// UserID closes the user group.
		tlvtrmt.addParameterBlockString(UserID);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.LOCK_PASSWORD, SessionID, AuditID, "VCJ313");
		
		return tlvtrmt.getMessage();
	}
	

	/**
	 * Builds an Unlock password credential verify request. 
	 * Takes double input: a valid OperatorOTP and the user credential to unlock.
	 * 
	 * @param OperatorIssuerGroup The issuer group of <code>OperatorID</code>.
	 * Length must be between 0 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param OperatorID The operator's user id. Length must be between 0 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param OperatorOTP The OTP to verify for the operator login. Length must be between 0 and 14 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserIssuerGroup Issuer group to the user to unlock.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserID Id for the user to unlock.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param SessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param AuditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.  
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 *
	 */
	public static byte[] unlockPassword( 
		String OperatorIssuerGroup, 
		String OperatorID, 
		String OperatorOTP,
		String UserIssuerGroup, 
		String UserID, 
		String SessionID, 
		String AuditID) 
	throws MessageBuilderException, FilterException {
		
		/* Check parameters */
		Filter.checkString("OperatorIssuerGroup", OperatorIssuerGroup, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("OperatorID", OperatorID, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("OperatorOTP", OperatorOTP, 0, 14, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserIssuerGroup", UserIssuerGroup, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserID", UserID, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("SessionID", SessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", AuditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
		
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		// Here the operator group also carries OperatorOTP, so the user group starts one block
		// later than in lockPassword.
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(OperatorIssuerGroup);
		tlvtrmt.addParameterBlockString(OperatorID);
		tlvtrmt.addParameterBlockString(OperatorOTP);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(UserIssuerGroup);
		// UserID closes the user group.
		tlvtrmt.addParameterBlockString(UserID);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.UNLOCK_PASSWORD, SessionID, AuditID, "VCJ313");
		
		return tlvtrmt.getMessage();
	}
	

	/**
	 * Locks a user card. Takes double input: an operator and the user credential to lock.
	 * 
	 * @param OperatorIssuerGroup The issuer group of <code>OperatorID</code>.
	 * Length must be between 0 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param OperatorID The operator's user id. Length must be between 0 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserIssuerGroup The issuer group of the card to lock.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserCardNr The cardnumber of the card to lock.<br>
	 * Length must be between 4 and 24 characters. The characters must be in the range 0-9. 
	 * 
	 * @param ExpireDate The expiry date of the card to lock. Format is YYYYMMDD<br>
	 * Length must be exactly 8 characters. The characters must be in the range 0-9. 
	 * 
	 * @param SessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param AuditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.  
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 *
	 */
	public static byte[] blockCard( 
		String OperatorIssuerGroup, 
		String OperatorID, 
		String UserIssuerGroup, 
		String UserCardNr, 
		String ExpireDate,
		String SessionID, 
		String AuditID) 
	throws MessageBuilderException, FilterException {
		
		/* Check parameters */
		Filter.checkString("OperatorIssuerGroup", OperatorIssuerGroup, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("OperatorID", OperatorID, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserIssuerGroup", UserIssuerGroup, 4, 24, eCode3Defines.ALLOWED_CHARS);
		// In blockCard the card number (4 to 24 digits) and expiry date (exactly 8 digits) are
		// required. activateCard accepts both empty.
		Filter.checkString("UserCardNr", UserCardNr, 4, 24, eCode3Defines.DIGITS);
		Filter.checkString("ExpireDate", ExpireDate, 8, 8, eCode3Defines.DIGITS);
		Filter.checkString("SessionID", SessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", AuditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
		// Validation is complete at this point; the blocks follow the same two-group layout as the
		// other operator requests, without an OTP.
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(OperatorIssuerGroup);
		tlvtrmt.addParameterBlockString(OperatorID);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(UserIssuerGroup);
		tlvtrmt.addParameterBlockString(UserCardNr);
		// ExpireDate is the last block.
		tlvtrmt.addParameterBlockString(ExpireDate);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.BLOCK_CARD, SessionID, AuditID, "VCJ313");
		
		return tlvtrmt.getMessage();
	}
	

	/**
	 * Locks a user password. Takes double input: an operator and the user credential to lock.
	 * 
	 * @param OperatorIssuerGroup The issuer group of <code>OperatorID</code>.
	 * Length must be between 0 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param OperatorID The operator's user id. Length must be between 0 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserIssuerGroup Issuer group to the user to lock.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserID Id for the user to lock.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param SessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param AuditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.  
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 *
	 */
	public static byte[] blockPassword( 
		String OperatorIssuerGroup, 
		String OperatorID, 
		String UserIssuerGroup, 
		String UserID,
		String SessionID, 
		String AuditID) 
	throws MessageBuilderException, FilterException {
		
		/* Check parameters */
		Filter.checkString("OperatorIssuerGroup", OperatorIssuerGroup, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("OperatorID", OperatorID, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserIssuerGroup", UserIssuerGroup, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserID", UserID, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("SessionID", SessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", AuditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
		
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		// The operator group is issuer and ID without an OTP, followed by the user group.
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(OperatorIssuerGroup);
		tlvtrmt.addParameterBlockString(OperatorID);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(UserIssuerGroup);
		// UserID closes the user group.
		tlvtrmt.addParameterBlockString(UserID);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.BLOCK_PASSWORD, SessionID, AuditID, "VCJ313");
		
		return tlvtrmt.getMessage();
	}
	

	/**
	 * Blocks a user in all respects. Takes double input: an operator and the user credential to block.
	 * 
	 * @param OperatorIssuerGroup The issuer group of <code>OperatorID</code>.
	 * Length must be between 0 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param OperatorID The operator's user id. Length must be between 0 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserIssuerGroup The issuer group of the user to lock.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserID The id of the user to lock.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param SessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param AuditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.  
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 *
	 */
	public static byte[] blockUser(
		String OperatorIssuerGroup,
		String OperatorID,
		String UserIssuerGroup,
		String UserID,
		String SessionID,
		String AuditID)
	throws MessageBuilderException, FilterException {
		
		/* Check parameters */
		Filter.checkString("OperatorIssuerGroup", OperatorIssuerGroup, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("OperatorID", OperatorID, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserIssuerGroup", UserIssuerGroup, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserID", UserID, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("SessionID", SessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", AuditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
		
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		// Same two-group layout as blockPassword. Type 'd' is lowercase and distinct from 'D'
		// (verifySignature).
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(OperatorIssuerGroup);
		tlvtrmt.addParameterBlockString(OperatorID);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(UserIssuerGroup);
		// UserID closes the user group.
		tlvtrmt.addParameterBlockString(UserID);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.BLOCK_USER, SessionID, AuditID, "VCJ313");
		
		return tlvtrmt.getMessage();
	}

	/**
	 * Activates an entire user. Takes double input: an operator and the user to activate.
	 * 
	 * @param OperatorIssuerGroup The issuer group of <code>OperatorID</code>.
	 * Length must be between 0 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param OperatorID The operator's user id. Length must be between 0 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param OperatorOTP The OTP of the operator to verify for this transaction. Length must be between 0 and 14 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserIssuerGroup The issuer group of <code>UserID</code>.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserID User id. Length must be between 4 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param SessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param AuditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.  
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 *
	 */
	public static byte[] activateUser( 
		String OperatorIssuerGroup, 
		String OperatorID, 
		String OperatorOTP, 
		String UserIssuerGroup, 
		String UserID, 
		String SessionID, 
		String AuditID) 
	throws MessageBuilderException, FilterException {
		
		/* Check parameters */
		Filter.checkString("OperatorIssuerGroup", OperatorIssuerGroup, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("OperatorID", OperatorID, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("OperatorOTP", OperatorOTP, 0, 14, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserIssuerGroup", UserIssuerGroup, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserID", UserID, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("SessionID", SessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", AuditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
		
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		// The operator group includes OperatorOTP, which may be an empty string but is always
		// sent.
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(OperatorIssuerGroup);
		tlvtrmt.addParameterBlockString(OperatorID);
		tlvtrmt.addParameterBlockString(OperatorOTP);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(UserIssuerGroup);
		// UserID closes the user group.
		tlvtrmt.addParameterBlockString(UserID);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.ACTIVATE_USER, SessionID, AuditID, "VCJ313");
		
		return tlvtrmt.getMessage();
	}
	

	/**
	 * Deactivates an entire user. Takes double input: an operator and the user to deactivate.
	 * 
	 * @param OperatorIssuerGroup The issuer group of <code>OperatorID</code>.
	 * Length must be between 0 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param OperatorID The operator's user id. Length must be between 0 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserIssuerGroup The issuer group of <code>UserID</code>.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserID User id. Length must be between 4 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param SessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param AuditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.  
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 *
	 */
	public static byte[] deactivateUser(
		String OperatorIssuerGroup,
		String OperatorID,
		String UserIssuerGroup,
		String UserID,
		String SessionID,
		String AuditID) 
	throws MessageBuilderException, FilterException {
		
		/* Check parameters */
		Filter.checkString("OperatorIssuerGroup", OperatorIssuerGroup, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("OperatorID", OperatorID, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserIssuerGroup", UserIssuerGroup, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserID", UserID, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("SessionID", SessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", AuditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
		
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		// The operator group has no OTP here, unlike activateUser.
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(OperatorIssuerGroup);
		tlvtrmt.addParameterBlockString(OperatorID);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(UserIssuerGroup);
		// UserID closes the user group.
		tlvtrmt.addParameterBlockString(UserID);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.DEACTIVATE_USER, SessionID, AuditID, "VCJ313");
		
		return tlvtrmt.getMessage();
	}
	

	/**
	 * Activates a card. Takes double input: an operator and the user card to activate.
	 * 
	 * @param OperatorIssuer The issuer group of <code>OperatorID</code>.
	 * Length must be between 0 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param OperatorID The operator's user id. Length must be between 0 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param OperatorOTP The OTP of the operator to verify for this transaction. Length must be between 0 and 14 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserIssuer The issuer group of the card.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserID User id. Length must be between 0 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param CardNumber The cardnumber of the card to activate.<br>
	 * Length must be between 0 and 24 characters. The characters must be in the range 0-9. 
	 * 
	 * @param ExpireDate The expiry date of the card to activate. Format is YYYYMMDD<br>
	 * Length must be between 0 and 8 characters. The characters must be in the range 0-9. 
	 * 
	 * @param SessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param AuditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.  
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 *
	 */
	public static byte[] activateCard(
		String OperatorIssuer,
		String OperatorID,
		String OperatorOTP,
		String UserIssuer,
		String UserID,
		String CardNumber,
		String ExpireDate,
		String SessionID,
		String AuditID) 
	throws MessageBuilderException, FilterException {
		
		/* Check parameters */
		Filter.checkString("OperatorIssuer", OperatorIssuer, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("OperatorID", OperatorID, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("OperatorOTP", OperatorOTP, 0, 14, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserIssuer", UserIssuer, 4, 24, eCode3Defines.ALLOWED_CHARS);
		// UserID, CardNumber and ExpireDate may all be empty here (minimum length 0). Their blocks
		// are still sent, so positions after the second ID_Type stay fixed.
		Filter.checkString("UserID", UserID, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("CardNumber", CardNumber, 0, 24, eCode3Defines.DIGITS);
		Filter.checkString("ExpireDate", ExpireDate, 0, 8, eCode3Defines.DIGITS);
		Filter.checkString("SessionID", SessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", AuditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
		
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(OperatorIssuer);
		tlvtrmt.addParameterBlockString(OperatorID);
		tlvtrmt.addParameterBlockString(OperatorOTP);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(UserIssuer);
		tlvtrmt.addParameterBlockString(UserID);
		tlvtrmt.addParameterBlockString(CardNumber);
		// ExpireDate is sent even when empty.
		tlvtrmt.addParameterBlockString(ExpireDate);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.ACTIVATE_CARD, SessionID, AuditID, "VCJ313");
		
		return tlvtrmt.getMessage();
	}
	

	/**
	 * Associates a card with a user. Takes double input: an operator and the user card to assosiate.
	 * 
	 * @param OperatorIssuer The issuer group of <code>OperatorID</code>.
	 * Length must be between 0 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param OperatorID The operator's user id. Length must be between 0 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param OperatorOTP The OTP of the operator to verify for this transaction. Length must be between 0 and 14 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserIssuer The issuer group of the user to add card to
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserID User id. Length must be between 4 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param CardNumber The cardnumber of the card to associate.<br>
	 * Length must be between 4 and 24 characters. The characters must be in the range 0-9. 
	 * 
	 * @param ExpireDate The expiry date of the card to associate. Format is YYYYMMDD<br>
	 * Length must be exactly 8 characters. The characters must be in the range 0-9. 
	 * 
	 * @param SessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param AuditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.  
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 *
	 */
	public static byte[] associateCard( 
		String OperatorIssuer, 
		String OperatorID, 
		String OperatorOTP,
		String UserIssuer, 
		String UserID, 
		String CardNumber,
		String ExpireDate,
		String SessionID, 
		String AuditID) 
	throws MessageBuilderException, FilterException {
		
		/* Check parameters */
		Filter.checkString("OperatorIssuer", OperatorIssuer, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("OperatorID", OperatorID, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("OperatorOTP", OperatorOTP, 0, 14, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserIssuer", UserIssuer, 4, 24, eCode3Defines.ALLOWED_CHARS);
		// Unlike activateCard, associateCard requires UserID (4 to 24 characters), CardNumber (4
		// to 24 digits) and an 8-digit ExpireDate.
		Filter.checkString("UserID", UserID, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("CardNumber", CardNumber, 4, 24, eCode3Defines.DIGITS);
		Filter.checkString("ExpireDate", ExpireDate, 8, 8, eCode3Defines.DIGITS);
		Filter.checkString("SessionID", SessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", AuditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
		
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(OperatorIssuer);
		tlvtrmt.addParameterBlockString(OperatorID);
		tlvtrmt.addParameterBlockString(OperatorOTP);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(UserIssuer);
		tlvtrmt.addParameterBlockString(UserID);
		tlvtrmt.addParameterBlockString(CardNumber);
		// ExpireDate is the last block of the user group.
		tlvtrmt.addParameterBlockString(ExpireDate);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.ASSOCIATE_CARD, SessionID, AuditID, "VCJ313");
		
		return tlvtrmt.getMessage();
	}
	

	/**
	 * Activates the initial card of a RUBY user at administration site. 
	 * The password is not used in the current version; an empty string is sent in its place.
	 * 
	 * @param UserIssuer The issuer group of the card.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserID User id. Length must be between 4 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param CardNumber The cardnumber of the card to activate.<br>
	 * Empty, or between 4 and 24 characters. The characters must be in the range 0-9. 
	 * 
	 * @param ExpireDate The expiry date of the card to activate. Format is YYYYMMDD<br>
	 * Empty, or exactly 8 characters. The characters must be in the range 0-9. 
	 * 
	 * @param NewOTP The OTP code of the card to activate.
	 * Length must be between 1 and 14 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param SessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param AuditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.  
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 *
	 */
	public static byte[] activateFirst( 
		String UserIssuer, 
		String UserID, 
		String CardNumber,
		String ExpireDate,
		String NewOTP,
		String SessionID, 
		String AuditID) 
	throws MessageBuilderException, FilterException {
		
		// TODO: add support for password. EntryPassword not filtered, not used. 
		
		/* Check parameters */
		Filter.checkString("UserIssuer", UserIssuer, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserID", UserID, 4, 24, eCode3Defines.ALLOWED_CHARS);
		// CardNumber must not be null, because length() is read before any check. An empty
		// CardNumber skips the check and is sent as an empty block; a non-empty one must be 4 to
		// 24 digits.
		if (CardNumber.length() != 0) {
			Filter.checkString("CardNumber", CardNumber, 4, 24, eCode3Defines.DIGITS);
		}
		// ExpireDate must not be null for the same reason. Empty is sent as "", and a non-empty
		// value must be exactly 8 digits.
		if (ExpireDate.length() != 0) {
			Filter.checkString("ExpireDate", ExpireDate, 8, 8, eCode3Defines.DIGITS);
		}
		Filter.checkString("NewOTP", NewOTP, 1, 14, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("SessionID", SessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", AuditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);

		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(UserIssuer);
		tlvtrmt.addParameterBlockString(UserID);
		tlvtrmt.addParameterBlockString(CardNumber);
		// ExpireDate is sent even when empty.
		tlvtrmt.addParameterBlockString(ExpireDate);
		tlvtrmt.addParameterBlockString(""); // EntryPassword, not used
		// activateReplacement also uses type 'N' with six string blocks. The fifth block is the
		// empty password here and OldOTP there, and NewOTP comes last in both.
		tlvtrmt.addParameterBlockString(NewOTP);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.ACTIVATE_REPLACEMENT, SessionID, AuditID, "VCJ313");
		
		return tlvtrmt.getMessage();
	}


	/**
	 * Activates a replacement card for a RUBY user at administration site. Takes double input: an old one time password and the new user credential to add.
	 * The issuer group of the old card is the same as the new card. 
	 * 
	 * @param UserIssuer The issuer group of the card.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserID User id. Length must be between 4 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param CardNumber The cardnumber of the card to activate.<br>
	 * Empty, or between 4 and 24 characters. The characters must be in the range 0-9. 
	 * 
	 * @param ExpireDate The expiry date of the card to activate. Format is YYYYMMDD<br>
	 * Empty, or exactly 8 characters. The characters must be in the range 0-9. 
	 * 
	 * @param OldOTP the old credential belonging to the user.<br>
	 * Length must be between 1 and 14 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param NewOTP The OTP code of the card to activate.
	 * Length must be between 1 and 14 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param SessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param AuditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.  
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 */
	public static byte[] activateReplacement( 
		String UserIssuer, 
		String UserID, 
		String CardNumber,
		String ExpireDate,
		String OldOTP,
		String NewOTP,
		String SessionID, 
		String AuditID) 
	throws MessageBuilderException, FilterException {
		
		/* Check parameters */
		Filter.checkString("UserIssuer", UserIssuer, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserID", UserID, 4, 24, eCode3Defines.ALLOWED_CHARS);
		// Same rule as activateFirst: CardNumber must not be null, empty skips the check, and the
		// block is sent either way.
		if (CardNumber.length() != 0) {
			Filter.checkString("CardNumber", CardNumber, 4, 24, eCode3Defines.DIGITS);
		}
		// ExpireDate must not be null. Empty skips the 8-digit check and is still sent, so NewOTP
		// stays in the last position.
		if (ExpireDate.length() != 0) {
			Filter.checkString("ExpireDate", ExpireDate, 8, 8, eCode3Defines.DIGITS);
		}
		Filter.checkString("OldOTP", OldOTP, 1, 14, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("NewOTP", NewOTP, 1, 14, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("SessionID", SessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", AuditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);

		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(UserIssuer);
		tlvtrmt.addParameterBlockString(UserID);
		// CardNumber is sent even when empty.
		tlvtrmt.addParameterBlockString(CardNumber);
		tlvtrmt.addParameterBlockString(ExpireDate);
		// OldOTP takes the fifth block, the position where activateFirst sends its empty password.
		tlvtrmt.addParameterBlockString(OldOTP);
		tlvtrmt.addParameterBlockString(NewOTP);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.ACTIVATE_REPLACEMENT, SessionID, AuditID, "VCJ313");
		
		return tlvtrmt.getMessage();
	}


	/**
	 * Find enabled card with latest sequence number. Does not sync sequence numbers, only fetches and returns to caller.
	 * 
	 * @param UserIssuer The issuer group of <code>UserID</code>.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserID The user's user id. Length must be between 4 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param GIDVersion Number between 0 and 255, hexadecimal, leading zeros, 2 digits. 
	 * Allowed hex characters are 0-9, a-f, A-F. 
	 *
	 * @param SessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param AuditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.  
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 */
	public static byte[] getSequenceNumber(
		String UserIssuer,
		String UserID, 
		String GIDVersion, 
		String SessionID,
		String AuditID) 
	throws MessageBuilderException, FilterException {
		
		/* Check parameters */
		Filter.checkString("UserIssuer", UserIssuer, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserID", UserID, 4, 24, eCode3Defines.ALLOWED_CHARS);
		// GIDVersion may be empty or one to two hex characters.
		Filter.checkString("GIDVersion", GIDVersion, 0, 2, eCode3Defines.HEX_DIGITS);
		Filter.checkString("SessionID", SessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", AuditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
				
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(UserIssuer);
		tlvtrmt.addParameterBlockString(UserID);
		// GIDVersion is sent even when empty, as the last block.
		tlvtrmt.addParameterBlockString(GIDVersion);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.GET_SEQUENCE_NUMBER, SessionID, AuditID, "VCJ313");
		
		return tlvtrmt.getMessage();
	}


	/**
	 * Gets coordinates for matrix code verification. 
	 * 
	 * @param UserIssuer The issuer group of <code>UserID</code>.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserID The user's user id. Length must be between 4 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param GIDVersion Number between 0 and 255, hexadecimal, leading zeros, 2 digits. 
	 * Allowed hex characters are 0-9, a-f, A-F. 
	 *
	 * @param NoOfCoords Number of coordinates requested, a single digit.
	 *
	 * @param SessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param AuditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.  
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 */
	public static byte[] getCoordinates(
		String UserIssuer,
		String UserID, 
		String GIDVersion, 
		String NoOfCoords,
		String SessionID,
		String AuditID) 
	throws MessageBuilderException, FilterException {
		
		/* Check parameters */
		Filter.checkString("UserIssuer", UserIssuer, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserID", UserID, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("GIDVersion", GIDVersion, 0, 2, eCode3Defines.HEX_DIGITS);
		// NoOfCoords must be a single digit, "0" to "9".
		Filter.checkString("NoOfCordinates", NoOfCoords, 1, 1, eCode3Defines.DIGITS);
		Filter.checkString("SessionID", SessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", AuditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
				
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(UserIssuer);
		tlvtrmt.addParameterBlockString(UserID);
		tlvtrmt.addParameterBlockString(GIDVersion);
		tlvtrmt.addParameterBlockString(NoOfCoords);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.GET_COORDINATES, SessionID, AuditID, "VCJ313");
		
		return tlvtrmt.getMessage();
	}
	
	
	/*
	 **************************    Dynamic Management     ***************************
	 */


	/**
	 * Gets the list of issuer groups which can be maintained by this operator.
	 * 
	 * @param OperatorIssuer The issuer group of <code>OperatorID</code>.
	 * Length must be between 0 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param SessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param AuditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.  
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 * 
	 */
	public static byte[] getIssuerList(
		String OperatorIssuer, 
		String SessionID, 
		String AuditID) 
	throws FilterException, MessageBuilderException {
		
		/* Check parameters */
		if (OperatorIssuer.length() != 0) {
			// OperatorIssuer must not be null, because length() is read first. Empty skips the
			// check and is sent as an empty block; a non-empty value must be at most 24 allowed
			// characters.
			Filter.checkString("OperatorIssuer", OperatorIssuer, 0, 24, eCode3Defines.ALLOWED_CHARS);
		}
		Filter.checkString("SessionID", SessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", AuditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
		
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		// The issuer is sent even when empty.
		tlvtrmt.addParameterBlockString(OperatorIssuer);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.GET_ISSUER_LIST, SessionID, AuditID, "VCJ313");
						
		return tlvtrmt.getMessage();
	}


	/**
	 * Creates a new user. An operator is used to create a user. 
	 * A password will be generated by the server which must be read to be able to activate the user. 
	 * 
	 * @param OperatorIssuer The issuer group of <code>OperatorID</code>.
	 * Length must be between 0 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param OperatorID The operator's user id. Length must be between 0 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param OperatorOTP The OTP of the operator to verify for this transaction. Length must be between 0 and 14 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserIssuer The issuer group of <code>UserID</code>.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserID The user's user id. Length must be between 4 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserDescription A textual description of the user to be created. 
	 * Allowed is a textual string containing at the most 255 characters (usually Latin1). 
	 * It can be empty, e.g. equivalent to <code>""</code>
	 * 
	 * @param should_activate_user If true, the user gets a password that can be 
	 * used for activation. If false - the user has to be activated 
	 * with activateFirst. 
	 *
	 * @param SessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param AuditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.  
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 * 
	 */
	public static byte[] createUser(
		String OperatorIssuer, 
		String OperatorID, 
		String OperatorOTP, 
		String UserIssuer, 
		String UserID, 
		String UserDescription, 
		boolean should_activate_user, 
		String SessionID, 
		String AuditID) 
	throws FilterException, MessageBuilderException {
		
		/* Check parameters */
		Filter.checkString("OperatorIssuer", OperatorIssuer, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("OperatorID", OperatorID, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("OperatorOTP", OperatorOTP, 0, 14, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserIssuer", UserIssuer, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserID",UserID,4,24,eCode3Defines.ALLOWED_CHARS);
		// The description may be empty or up to 255 characters, but only from the allowed
		// character set.
		Filter.checkString("UserDescription", UserDescription, 0, 255, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("SessionID", SessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", AuditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
		
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(OperatorIssuer);
		tlvtrmt.addParameterBlockString(OperatorID);
		tlvtrmt.addParameterBlockString(OperatorOTP);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(UserIssuer);
		tlvtrmt.addParameterBlockString(UserID);
		tlvtrmt.addParameterBlockString(UserDescription);
		// should_activate_user goes out as "1" for true and "0" for false.
		tlvtrmt.addParameterBlockString(should_activate_user ? "1" : "0");
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.CREATE_USER, SessionID, AuditID, "VCJ313");
						
		return tlvtrmt.getMessage();
	}


	/**
	 * Creates and enrolls at card.
	 * 
	 * @param operatorIssuer The issuer group of <code>operatorID</code>.
	 * Length must be between 0 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param operatorID ID of the operator creating the card. 
	 * Length must be between 0 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param operatorOTP The OTP for the operator. To authenticate the generation. Length must be between 0 and 14 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param userIssuer New owner of the card to create. Length must be between 4 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param userID New owner of the card to create. Length must be between 0 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param cardNumber Decimal card number string. Issuer specific. Must be between 4 and 24 characters. The characters must be in the range 0-9. 
	 * 
	 * @param expireDate Expiry date of card in yyyyMMdd format. Must be exactly 8 characters. The characters must be in the range 0-9. 
	 * 
	 * @param generatorID The ID string (usually serial number). Must be exactly 16 characters. In the range 0-9, A-F, a-f. 
	 * 
	 * @param gidVersion Number between 0 and 255, hexadecimal, leading zeros, 2 digits. Allowed hex characters are 0-9, a-f, A-F. 
	 * 
	 * @param gidType Generator type. Format is: xy where x defines crypto algorithm and y defines protocol.
	 * <br><br>x:
	 * <br>0 = is unused
	 * <br>1 = is Triple-DES
	 * <br>2 = is AES128
	 * <br>3 = is ECC
	 * <br>y:
	 * <br>0 = is unused
	 * <br>1 = is XX7
	 * <br>2 = is XX9
	 * <br>3 = is XX11
	 * <br>4 = is ECC13
	 * <br><br>Must be between 3 and 5 characters. The characters must be 0-9. 
	 * 
	 * @param dki Diversification Key Index, 00-FF (hexadecimal). 
	 * The index which identifies what data to use to compute the master key. Used to enable key derivation based on, for example, ICCID.
	 * <br>Must be exactly 2 characters. Allowed hex characters are 0-9, a-f, A-F. 
	 * 
	 * @param seqNr Start sequence number in hex format, padded with zeros.
	 * <br>Must be between 0 and 16 characters. Allowed hex characters are 0-9, a-f, A-F. 
	 * 
	 * @param otpCount Number of OTPs to initially sync, decimal, padded with zeros.
	 * <br>Pass empty string to use default value in server.
	 * <br>Must be between 0 and 5 characters. Characters must be in range 0-9. 
	 * 
	 * @param derivationData Diversification data used to compute the master key. Usually ICCID. 
	 * Interpreted as string of 48 hex characters.
	 * <br>Empty, or exactly 48 characters. Allowed hex characters are 0-9, a-f, A-F. 
	 * 
	 * @param matrixData Matrix coordinates offset. Interpreted as the requested top left corner 
	 * of the coordinate table of size A (User Defined Mode) or 6x6 (Matrix GAPP mode). 
	 * <br>The offset must be "AA" in the range 0-40.
	 * <br>Empty, or exactly 6 characters. Characters must be digits in range 0-9.
	 * 
	 * @param subissuerID Assigned sub issuer ID. Length must be between 0 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param description A description of the card. 
	 * Allowed is a textual string containing at the most 255 characters (usually Latin1). 
	 * <br>It can be empty, e.g. equivalent to "".
	 * 
	 * @param isFuture If this card will be initialized at a later time, the isFuture should be set to true. In this case a BK (local backup) info and SeqNr info will not be generated.
	 * 
	 * @param sessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param auditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.  
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 * 
	 */
	public static byte[] createCard(
		String operatorIssuer, 
		String operatorID, 
		String operatorOTP, 
		String userIssuer,
		String userID, 
		String cardNumber, 
		String expireDate, 
		String generatorID,
		String gidVersion, 
		String gidType, 
		// Issuer information block
		String dki,
		String seqNr, 
		String otpCount,
		// new data field
		String derivationData, 
		String matrixData, 
		String subissuerID,
		String description,
		boolean isFuture, 
		String sessionID,
		String auditID) 
	throws FilterException, MessageBuilderException {
		
		/* Check parameters */
		Filter.checkString("OperatorIssuer", operatorIssuer, 0, 24, eCode3Defines.ALLOWED_CHARS);
		// The operator issuer, ID and OTP may each be empty, but userIssuer must be 4 to 24
		// characters and cardNumber 4 to 24 digits.
		Filter.checkString("OperatorID", operatorID, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("OperatorOTP", operatorOTP, 0, 14, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserIssuer", userIssuer, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserID", userID, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("CardNumber",cardNumber,4,24,eCode3Defines.DIGITS);
		Filter.checkString("ExpireDate",expireDate,8, 8, eCode3Defines.DIGITS);
		// generatorID must be exactly 16 hex characters; both cases of A-F pass the hex check.
		Filter.checkString("GeneratorID", generatorID, 16, 16, eCode3Defines.HEX_DIGITS);
		Filter.checkString("GIDVersion", gidVersion, 0, 2, eCode3Defines.HEX_DIGITS);
		Filter.checkString("GIDType",gidType,3, 5, eCode3Defines.DIGITS); 
		Filter.checkString("DKI",dki,2,2, eCode3Defines.HEX_DIGITS); 
		Filter.checkString("SequenceNumber",seqNr,0, 16, eCode3Defines.HEX_DIGITS); 

		/* Issuer defined information. Pass empty string to use default value in server */
		Filter.checkString("OTPCount", otpCount, 0, 5, eCode3Defines.DIGITS);
		// Unlike enrollUserCard, createCard accepts any combination of otpCount, derivationData
		// and matrixData, because each has its own block below. derivationData and matrixData must
		// not be null, since length() is read on them.
		if (derivationData.length() != 0) {
			Filter.checkString("DerivationData", derivationData, 48, 48, eCode3Defines.HEX_DIGITS);
		}
		if (matrixData.length() != 0) {
			Filter.checkString("MatrixData", matrixData, 6, 6, eCode3Defines.DIGITS); 
		}
		Filter.checkString("SubIssuerID", subissuerID, 0, 24, eCode3Defines.ALLOWED_CHARS);
		/* Allowed is a textual string containing at the most 255 chars, 
		 * It can be empty, e.g. equivalent to <code>""</code> */
		Filter.checkString("Description", description, 0, 255, eCode3Defines.ALLOWED_CHARS); 
		Filter.checkString("SessionID", sessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", auditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
		
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(operatorIssuer);
		tlvtrmt.addParameterBlockString(operatorID);
		tlvtrmt.addParameterBlockString(operatorOTP);
		// The second ID_Type separates the operator group (three blocks) from the user and card
		// fields.
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(userIssuer);
		tlvtrmt.addParameterBlockString(userID);
		tlvtrmt.addParameterBlockString(cardNumber);
		tlvtrmt.addParameterBlockString(expireDate);
		tlvtrmt.addParameterBlockString(generatorID);
		tlvtrmt.addParameterBlockString(gidVersion);
		tlvtrmt.addParameterBlockString(gidType);
		tlvtrmt.addParameterBlockString(dki);
		tlvtrmt.addParameterBlockString(seqNr);
		// Each of these three goes into its own block even when empty, so subissuerID, description
		// and isFuture stay at fixed positions.
		tlvtrmt.addParameterBlockString(otpCount);
		tlvtrmt.addParameterBlockString(derivationData);
		tlvtrmt.addParameterBlockString(matrixData);
		tlvtrmt.addParameterBlockString(subissuerID);
		tlvtrmt.addParameterBlockString(description);
		// isFuture goes out as "1" for true and "0" for false.
		tlvtrmt.addParameterBlockString(isFuture ? "1" : "0");
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.CREATE_CARD, sessionID, auditID, "VCJ313");
						
		return tlvtrmt.getMessage();
	}


	/**
	 * Alternative to <code>createCard</code>.
	 * Use this method to enroll a new card, and possibly create a new user at the same time.
	 * Creates and enrolls at card to a new or existing user.
	 *  
	 * @param operatorIssuer The issuer group of <code>operatorID</code>.
	 * Length must be between 0 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param operatorID ID of the operator creating the card. 
	 * Length must be between 0 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param operatorOTP The OTP for the operator. To authenticate the generation. Length must be between 0 and 14 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param userIssuer Owner of the card to create. Length must be between 4 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param userID Owner of the user to create. Length must be between 0 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param userDescription A textual description of the user to be created. 
	 * Allowed is a textual string containing at the most 255 characters (usually Latin1). 
	 * It can be empty, e.g. equivalent to <code>""</code>
	 * @param cardNumber Decimal card number string. Issuer specific. Must be between 4 and 24 characters. The characters must be in the range 0-9. 
	 * 
	 * @param expireDate Expiry date of card in yyyyMMdd format. Must be exactly 8 characters. The characters must be in the range 0-9. 
	 * 
	 * @param generatorID The ID string (usually serial number). Must be exactly 16 characters. In the range 0-9, A-F, a-f. 
	 * 
	 * @param gidVersion Number between 0 and 255, hexadecimal, leading zeros, 2 digits. Allowed hex characters are 0-9, a-f, A-F. 
	 * 
	 * @param gidType Generator type. Format is: xy where x defines crypto algorithm and y defines protocol.
	 * <br><br>x:
	 * <br>0 = is unused
	 * <br>1 = is Triple-DES
	 * <br>2 = is AES128
	 * <br>3 = is ECC
	 * <br>y:
	 * <br>0 = is unused
	 * <br>1 = is XX7
	 * <br>2 = is XX9
	 * <br>3 = is XX11
	 * <br>4 = is ECC13
	 * <br><br>Must be between 3 and 5 characters. The characters must be 0-9. 
	 * 
	 * @param dki Diversification Key Index, 00-FF (hexadecimal). 
	 * The index which identifies what data to use to compute the master key. Used to enable key derivation based on, for example, ICCID.
	 * <br>Must be exactly 2 characters. Allowed hex characters are 0-9, a-f, A-F. 
	 * 
	 * @param seqNr Start sequence number in hex format, padded with zeros.
	 * <br>Must be between 0 and 16 characters. Allowed hex characters are 0-9, a-f, A-F. 
	 * 
	 * @param otpCount Number of OTPs to initially sync, decimal, padded with zeros.
	 * <br>Pass empty string to use default value in server.
	 * <br>Must be between 0 and 5 characters. Characters must be in range 0-9. 
	 * 
	 * @param derivationData Diversification data used to compute the master key. Usually ICCID. 
	 * Interpreted as string of 48 hex characters.
	 * <br>Empty, or exactly 48 characters. Allowed hex characters are 0-9, a-f, A-F. 
	 * 
	 * @param matrixData Matrix coordinates offset. Interpreted as the requested top left corner 
	 * of the coordinate table of size A (User Defined Mode) or 6x6 (Matrix GAPP mode). 
	 * <br>The offset must be "AA" in the range 0-40.
	 * <br>Empty, or exactly 6 characters. Characters must be digits in range 0-9.
	 * 
	 * Only one of <code>otpCount</code>, <code>derivationData</code> and <code>matrixData</code> may be given.
	 * 
	 * @param subissuerID Assigned sub issuer ID. Length must be between 0 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param description A description of the card. 
	 * Allowed is a textual string containing at the most 255 characters (usually Latin1). 
	 * <br>It can be empty, e.g. equivalent to "".
	 * 
	 * @param flags Option flags. May not be negative.
	 * 
	 * @param sessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param auditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.  
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 * 
	 */
	public static byte[] enrollUserCard(
		String operatorIssuer, String operatorID, 
		String operatorOTP, 
		String userIssuer,
		String userID,
		String userDescription, 
		String cardNumber, 
		String expireDate, 
		String generatorID,
		String gidVersion, 
		String gidType, 
		// Issuer information block
		String dki,
		String seqNr, 
		String otpCount,
		// new data field 
		String derivationData, 
		String matrixData, 
		String subissuerID,
		String description,
		int flags,
		String sessionID,
		String auditID) 
	throws FilterException, MessageBuilderException {
		
		/* Check parameters */

		/* Operatoridentification */
		Filter.checkString("OperatorIssuer", operatorIssuer, 0, 24, eCode3Defines.ALLOWED_CHARS);
		// Operator fields accept length 0, so the operator identity may be blank. Their three
		// blocks are still always sent, which keeps the user group at fixed positions.
		Filter.checkString("OperatorID", operatorID, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("OperatorOTP", operatorOTP, 0, 14, eCode3Defines.ALLOWED_CHARS);

		/* User identification */
		Filter.checkString("UserIssuer", userIssuer, 4, 24, eCode3Defines.ALLOWED_CHARS);
		// userID may be empty here, unlike createUser where it needs 4 to 24 characters.
		// userDescription follows userID in its own block.
		Filter.checkString("UserID", userID, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserDescription", userDescription, 0, 255, eCode3Defines.ALLOWED_CHARS);

		/* Card identification details */
		Filter.checkString("CardNumber",cardNumber,4,24,eCode3Defines.DIGITS);
		Filter.checkString("ExpireDate",expireDate,8, 8, eCode3Defines.DIGITS);

		/* GID parameters */
		Filter.checkString("GeneratorID", generatorID, 16, 16, eCode3Defines.HEX_DIGITS);
		Filter.checkString("GIDVersion", gidVersion, 0, 2, eCode3Defines.HEX_DIGITS);
		Filter.checkString("GIDType",gidType,3, 5, eCode3Defines.DIGITS); 
		
		/* Issuer information block - data needed for generating activation messages. */ 
		Filter.checkString("DKI",dki,2,2, eCode3Defines.HEX_DIGITS); 
		Filter.checkString("SequenceNumber",seqNr,0, 16, eCode3Defines.HEX_DIGITS); 

		/* Issuer defined information. Pass empty string to use default value in server */
		if (otpCount.length() != 0) {
			// Reached only for a non-empty value, so in effect otpCount must be 1 to 5 digits,
			// e.g. "00100". An empty otpCount is left out of the check and reaches the shared slot
			// as "".
			Filter.checkString("OTPCount", otpCount, 0, 5, eCode3Defines.DIGITS);
		}
		// derivationData, matrixData and otpCount must not be null, because length() on null
		// throws NullPointerException before any Filter check. Empty skips the format check. A
		// non-empty derivationData must be exactly 48 hex characters.
		if (derivationData.length() != 0) {
			Filter.checkString("DerivationData", derivationData, 48, 48, eCode3Defines.HEX_DIGITS);
		}
		if (matrixData.length() != 0) {
			// A non-empty matrixData must be exactly six digits, e.g. "000000". Any other length
			// fails even if every character is a digit.
			Filter.checkString("MatrixData", matrixData, 6, 6, eCode3Defines.DIGITS); 
		}

		Filter.checkString("SubIssuerID", subissuerID, 0, 24, eCode3Defines.ALLOWED_CHARS);
		/* Allowed is a textual string containing at the most 255 chars, 
		 * It can be empty, e.g. equivalent to <code>""</code> */
		Filter.checkString("Description", description, 0, 255, eCode3Defines.ALLOWED_CHARS); 

		/* If flags are negative, reject */
		if (flags < 0) {
			// Zero is allowed and goes out as "0". A negative value would otherwise be sent as
			// text with a leading '-', e.g. -1 as "-1".
			throw new FilterException("'flags' may not be negative");
		}

		/* Force user to give us the sessionID and auditID */
		Filter.checkString("SessionID", sessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", auditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);

		/* Set up the parameter(s) */
		String algSpecial = "";
		// otpCount, derivationData and matrixData share one block in this request, so at most one
		// of them may be non-empty. The first non-empty one fills algSpecial, and any second one
		// is rejected below. When all three are empty, the shared block is sent as "".
		if (otpCount.length() > 0) {
			algSpecial = otpCount;
		}
		if (derivationData.length() > 0) {
			// Example: otpCount "00100" together with a 48-character derivationData throws here.
			// otpCount "00100" on its own sends "00100" in the shared slot.
			if (algSpecial.length() > 0) {
				throw new FilterException("Use only one of the parameters 'OTPCount', 'DerivationData' and 'MatrixData'");
			}
			algSpecial = derivationData;
		}
		if (matrixData.length() > 0) {
			// matrixData is tested last, so it clashes with either earlier field. The order of
			// these three tests does not change which inputs are accepted; both clashes throw the
			// same message.
			if (algSpecial.length() > 0) {
				throw new FilterException("Use only one of the parameters 'OTPCount', 'DerivationData' and 'MatrixData'");
			}
			algSpecial = matrixData;
		}

		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		// The first ID_Type opens the operator group: issuer, ID and OTP.
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(operatorIssuer);
		tlvtrmt.addParameterBlockString(operatorID);
		tlvtrmt.addParameterBlockString(operatorOTP);
		// The second ID_Type opens the user group, which runs through to flags.
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(userIssuer);
		tlvtrmt.addParameterBlockString(userID);
		tlvtrmt.addParameterBlockString(userDescription);
		tlvtrmt.addParameterBlockString(cardNumber);
		tlvtrmt.addParameterBlockString(expireDate);
		tlvtrmt.addParameterBlockString(generatorID);
		tlvtrmt.addParameterBlockString(gidVersion);
		tlvtrmt.addParameterBlockString(gidType);
		tlvtrmt.addParameterBlockString(dki);
		tlvtrmt.addParameterBlockString(seqNr);
		// This one block stands in for the three separate otpCount, derivationData and matrixData
		// blocks that createCard sends. The two requests therefore differ in block count and
		// layout and must not be assembled from each other's code.
		tlvtrmt.addParameterBlockString(algSpecial);
		tlvtrmt.addParameterBlockString(subissuerID);
		tlvtrmt.addParameterBlockString(description);
		// Sent as decimal text, e.g. flags 5 becomes "5".
		tlvtrmt.addParameterBlockString(String.valueOf(flags));
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.ENROLL_USER_CARD, sessionID, auditID, "VCJ313");
		return tlvtrmt.getMessage();
	}
	
	
	/**
	 * Locks a card. 
	 * 
	 * @param OperatorIssuer The issuer group of <code>OperatorID</code>.
	 * Length must be between 0 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param OperatorID The operator's user id. Length must be between 0 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserIssuer The issuer group of the card.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param CardNumber The cardnumber of the card to lock.<br>
	 * Length must be between 4 and 24 characters. The characters must be in the range 0-9. 
	 * 
	 * @param ExpireDate The expiry date of the card to lock. Format is YYYYMMDD<br>
	 * Empty, or exactly 8 characters. The characters must be in the range 0-9. 
	 * 
	 * @param SessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param AuditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.  
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 * 
	 */
	public static byte[] lockCard(
		String OperatorIssuer, 
		String OperatorID, 
		String UserIssuer, 
		String CardNumber,
		String ExpireDate, 
		String SessionID, 
		String AuditID) 
	throws MessageBuilderException, FilterException {
		
		/* Check parameters */
		Filter.checkString("OperatorIssuer", OperatorIssuer, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("OperatorID", OperatorID, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserIssuer", UserIssuer, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("CardNumber", CardNumber, 4, 24, eCode3Defines.DIGITS);
		// ExpireDate must not be null, since length() is read before any check. Empty skips the
		// check and is sent as "".
		if (ExpireDate.length() != 0) {
			Filter.checkString("ExpireDate", ExpireDate, 8, 8, eCode3Defines.DIGITS);
		}
		Filter.checkString("SessionID", SessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", AuditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
		
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		// lockCard sends no operator OTP; unlockCard adds one, so their layouts differ by one
		// block.
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(OperatorIssuer);
		tlvtrmt.addParameterBlockString(OperatorID);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(UserIssuer);
		tlvtrmt.addParameterBlockString(CardNumber);
		// ExpireDate is sent even when empty.
		tlvtrmt.addParameterBlockString(ExpireDate);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.LOCK_CARD, SessionID, AuditID, "VCJ313");
		
		return tlvtrmt.getMessage();
	}
	

	/**
	 * Unlocks a card. 
	 * 
	 * @param OperatorIssuer The issuer group of <code>OperatorID</code>.
	 * Length must be between 0 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param OperatorID The operator's user id. Length must be between 0 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param OperatorOTP The OTP of the operator to verify for this transaction. Length must be between 0 and 14 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param UserIssuer The issuer group of the card.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param CardNumber The cardnumber of the card to unlock.<br>
	 * Length must be between 4 and 24 characters. The characters must be in the range 0-9. 
	 * 
	 * @param ExpireDate The expiry date of the card to unlock. Format is YYYYMMDD<br>
	 * Empty, or exactly 8 characters. The characters must be in the range 0-9. 
	 * 
	 * @param SessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param AuditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.  
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 * 
	 */
	public static byte[] unlockCard(
		String OperatorIssuer, 
		String OperatorID, 
		String OperatorOTP, 
		String UserIssuer, 
		String CardNumber,
		String ExpireDate, 
		String SessionID, 
		String AuditID) 
	throws MessageBuilderException, FilterException {
		
		/* Check parameters */
		Filter.checkString("OperatorIssuer", OperatorIssuer, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("OperatorID", OperatorID, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("OperatorOTP", OperatorOTP, 0, 14, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserIssuer", UserIssuer, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("CardNumber", CardNumber, 4, 24, eCode3Defines.DIGITS);
		// ExpireDate must not be null. Empty skips the 8-digit check and is sent as an empty
		// block.
		if (ExpireDate.length() != 0) {
			Filter.checkString("ExpireDate", ExpireDate, 8, 8, eCode3Defines.DIGITS);
		}
		Filter.checkString("SessionID", SessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", AuditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
		
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		// The operator group here carries OperatorOTP as its third block, which lockCard does not
		// send.
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(OperatorIssuer);
		tlvtrmt.addParameterBlockString(OperatorID);
		tlvtrmt.addParameterBlockString(OperatorOTP);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(UserIssuer);
		tlvtrmt.addParameterBlockString(CardNumber);
		// ExpireDate is sent even when empty.
		tlvtrmt.addParameterBlockString(ExpireDate);

		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.UNLOCK_CARD, SessionID, AuditID, "VCJ313");

		return tlvtrmt.getMessage();
	}
	
	
	/**
	 * Get a user's list of cards. 
	 * 
	 * @param userIssuer The issuer group of <code>UserID</code>.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param userID The user's user id. Length must be between 4 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * Only specify one of <code>userID</code> and <code>cardNumber</code>.
	 * 
	 * @param cardNumber The cardnumber of the card to fetch info for.<br>
	 * Length must be between 0 and 24 positions. The positions must be in the range 0-9. 
	 * Only specify one of <code>userID</code> and <code>cardNumber</code>.
	 * 
	 * @param sessionID This session id. Must be 6 positions long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param auditID ID to group a number of operations together. 
	 * Must be exactly 40 positions long. Allowed characters are 0-9, A-F.  
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 * 
	 */
	public static byte[] getCardList(
		String userIssuer,
		String userID,
		String cardNumber,
		String sessionID,
		String auditID) 
	throws MessageBuilderException, FilterException {

		Filter.checkString("UserIssuer", userIssuer, 4, 24, eCode3Defines.ALLOWED_CHARS);
		// userID must not be null, because length() is read before any check.
		if (userID.length() > 0) {
			Filter.checkString("UserID", userID, 4, 24, eCode3Defines.ALLOWED_CHARS);
			if (cardNumber.length() > 0) {
				throw new FilterException("Please specify only one of 'userID' and 'cardNumber'");
			}
		} else {
			Filter.checkString("CardNumber", cardNumber, 0, 24, eCode3Defines.DIGITS);
		}
		Filter.checkString("SessionID", sessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", auditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
		
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(userIssuer);
		// Both userID and cardNumber are always sent; the one not used for the lookup is expected
		// to be empty.
		tlvtrmt.addParameterBlockString(userID);
		// cardNumber is the last block.
		tlvtrmt.addParameterBlockString(cardNumber);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.GET_CARD_LIST, sessionID, auditID, "VCJ313");
		
		return tlvtrmt.getMessage();
	}


	/**
	 * Get a list of GIDs in a card. 
	 * 
	 * @param userIssuer The issuer group of <code>UserID</code>.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param cardNumber The cardnumber of the card to fetch GID info for.<br>
	 * Length must be between 4 and 24 positions. The positions must be in the range 0-9. 
	 * 
	 * @param expireDate The expiry date of the card to fetch GID info for. Format is YYYYMMDD<br>
	 * Length must be exactly 8 positions. The positions must be in the range 0-9. 
	 * 
	 * @param state The state of the GID to fetch, between 0 and 2.
	 *
	 * @param dateOfDeletion Date when GID was set to deleted. Empty, or a 19 character timestamp.
	 *
	 * @param sessionID This session id. Must be 6 positions long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param auditID ID to group a number of operations together. 
	 * Must be exactly 40 positions long. Allowed characters are 0-9, A-F.  
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 * 
	 */
	public static byte[] getGidList(
		String userIssuer,
		String cardNumber,
		String expireDate,
		int state,
		String dateOfDeletion,
		String sessionID, 
		String auditID) 
	throws MessageBuilderException, FilterException {

		Filter.checkString("UserIssuer", userIssuer, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("CardNumber", cardNumber, 4, 24, eCode3Defines.DIGITS);
		Filter.checkString("ExpireDate", expireDate, 8, 8, eCode3Defines.DIGITS);
		// state is an int checked to 0..2 and then sent as decimal text, e.g. 2 as "2".
		Filter.checkInt("State", state, 0, 2);    
		// dateOfDeletion must not be null. Empty skips the check; otherwise it must be exactly 19
		// characters from the timestamp set.
		if (dateOfDeletion.length() > 0) {
			Filter.checkString("DateOfDeletion", dateOfDeletion, 19, 19, eCode3Defines.TIMESTAMP_ALLOWED_CHARS);
		}
		Filter.checkString("SessionID", sessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", auditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
		
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(userIssuer);
		tlvtrmt.addParameterBlockString(cardNumber);
		tlvtrmt.addParameterBlockString(expireDate);
		// The state block holds one decimal digit, since the check allows only 0 to 2.
		tlvtrmt.addParameterBlockString(String.valueOf(state));
		// dateOfDeletion is sent even when empty.
		tlvtrmt.addParameterBlockString(dateOfDeletion);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.GET_GID_LIST, sessionID, auditID, "VCJ313");
		
		return tlvtrmt.getMessage();
	}


	/**
	 * Get a user's password list. Brief password information for all passwords (not GIDs).
	 * 
	 * @param userIssuer The issuer group of <code>UserID</code>.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param userID The user's user id. Length must be between 4 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param sessionID This session id. Must be 6 positions long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param auditID ID to group a number of operations together. 
	 * Must be exactly 40 positions long. Allowed characters are 0-9, A-F.  
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 * 
	 */
	public static byte[] getPasswordList(
		String userIssuer,
		String userID,
		String sessionID,
		String auditID) 
	throws MessageBuilderException, FilterException {

		Filter.checkString("UserIssuer", userIssuer, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserID", userID, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("SessionID", sessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", auditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
		
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(userIssuer);
		// Only issuer and user ID are sent after ID_Type.
		tlvtrmt.addParameterBlockString(userID);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.GET_PWD_LIST, sessionID, auditID, "VCJ313");
		
		return tlvtrmt.getMessage();
	}


	/**
	 * Gets globally available user state information. 
	 * 
	 * @param userIssuer The issuer group of <code>UserID</code>.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param userID The user's user id. Length must be between 4 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param state The state of the user to fetch, between 0 and 2.
	 *
	 * @param dateOfDeletion Date when user was set to deleted. Empty, or a 19 character timestamp.
	 *
	 * @param sessionID This session id. Must be 6 positions long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param auditID ID to group a number of operations together. 
	 * Must be exactly 40 positions long. Allowed characters are 0-9, A-F.  
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 * 
	 */
	public static byte[] getUserInfo(
		String userIssuer,
		String userID,
		int state,
		String dateOfDeletion,
		String sessionID,
		String auditID) 
	throws MessageBuilderException, FilterException {

		Filter.checkString("UserIssuer", userIssuer, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserID", userID, 4, 24, eCode3Defines.ALLOWED_CHARS);
		// state 0..2 is sent as decimal text, e.g. 1 as "1".
		Filter.checkInt("State",state,0,2);
		// dateOfDeletion must not be null. Empty is accepted and sent as "".
		if (dateOfDeletion.length() > 0) {
			Filter.checkString("DateOfDeletion", dateOfDeletion, 19, 19, eCode3Defines.TIMESTAMP_ALLOWED_CHARS);
		}
		Filter.checkString("SessionID", sessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", auditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
		
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(userIssuer);
		tlvtrmt.addParameterBlockString(userID);
		// state goes out as decimal text.
		tlvtrmt.addParameterBlockString(String.valueOf(state));
		// dateOfDeletion is sent even when empty.
		tlvtrmt.addParameterBlockString(dateOfDeletion);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.GET_USER_INFO, sessionID, auditID, "VCJ313");
		
		return tlvtrmt.getMessage();
	}
	
	
	/**
	 * Get globally available user state information including enrolled devices (max 3 devices).
	 * 
	 * @param userIssuer The issuer group of <code>UserID</code>.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param userID The user's user id. Length must be between 4 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param state The state of the user to fetch, between 0 and 7.
	 *
	 * @param dateOfDeletion Date when user was set to deleted. Empty, or a 19 character timestamp.
	 * 
	 * @param devices Maximum number of devices requested, between 0 and 3.
	 *
	 * @param sessionID This session id. Must be 6 positions long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param auditID ID to group a number of operations together. 
	 * Must be exactly 40 positions long. Allowed characters are 0-9, A-F.  
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 * 
	 */
	public static byte[] getAllUserInfo(
		String userIssuer,
		String userID,
		int state,
		String dateOfDeletion,
		int devices,
		String sessionID,
		String auditID) 
	throws MessageBuilderException, FilterException {

		Filter.checkString("UserIssuer", userIssuer, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserID", userID, 4, 24, eCode3Defines.ALLOWED_CHARS);
		// state here allows 0 to 7, wider than the 0 to 2 in getUserInfo.
		Filter.checkInt("State", state, 0, 7);
		if (dateOfDeletion.length() > 0) {
			Filter.checkString("DateOfDeletion", dateOfDeletion, 19, 19, eCode3Defines.TIMESTAMP_ALLOWED_CHARS);
		}
		// devices is checked to 0..3 and sent as one decimal digit, e.g. 3 as "3".
		Filter.checkInt("Devices", devices, 0, 3);
		Filter.checkString("SessionID", sessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", auditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
		
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(userIssuer);
		tlvtrmt.addParameterBlockString(userID);
		// state goes out as decimal text, from 0 to 7.
		tlvtrmt.addParameterBlockString(String.valueOf(state));
		tlvtrmt.addParameterBlockString(dateOfDeletion);
		// The devices count is the last block, after dateOfDeletion.
		tlvtrmt.addParameterBlockString(String.valueOf(devices));
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.GET_USER_INFO, sessionID, auditID, "VCJ313");
		
		return tlvtrmt.getMessage();
	}


	/**
	 * Gets globally available card state information.
	 * 
	 * @param userIssuer The issuer group of the card.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param cardNumber The cardnumber of the card to fetch info for.<br>
	 * Length must be between 4 and 24 characters. The characters must be in the range 0-9. 
	 * 
	 * @param expireDate The expiry date of the card to fetch info for. Format is YYYYMMDD<br>
	 * Length must be exactly 8 characters. The characters must be in the range 0-9. 
	 * 
	 * @param state The state of the card to fetch, between 0 and 2.
	 *
	 * @param dateOfDeletion Date when card was set to deleted. Empty, or a 19 character timestamp.
	 *
	 * @param sessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param auditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.  
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 * 
	 */
	public static byte[] getCardInfo(
		String userIssuer,
		String cardNumber,
		String expireDate,
		int state,
		String dateOfDeletion,
		String sessionID,
		String auditID) 
	throws MessageBuilderException, FilterException {

		Filter.checkString("UserIssuer", userIssuer, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("CardNumber", cardNumber, 4, 24, eCode3Defines.DIGITS);
		Filter.checkString("ExpireDate", expireDate, 8, 8, eCode3Defines.DIGITS);
		// state 0..2 is sent as one decimal digit.
		Filter.checkInt("State",state,0,2);
		// dateOfDeletion must not be null. Empty skips the 19-character check and is sent as "".
		if (dateOfDeletion.length() > 0) {
			Filter.checkString("DateOfDeletion", dateOfDeletion, 19, 19, eCode3Defines.TIMESTAMP_ALLOWED_CHARS);
		}
		Filter.checkString("SessionID", sessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", auditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
		
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(userIssuer);
		tlvtrmt.addParameterBlockString(cardNumber);
		tlvtrmt.addParameterBlockString(expireDate);
		// state goes out as decimal text.
		tlvtrmt.addParameterBlockString(String.valueOf(state));
		// dateOfDeletion is sent even when empty.
		tlvtrmt.addParameterBlockString(dateOfDeletion);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.GET_CARD_INFO, sessionID, auditID, "VCJ313");
		
		return tlvtrmt.getMessage();
	}
	

	/**
	 * Gets globally available GID state information.
	 * 
	 * @param userIssuer The issuer group of <code>UserID</code>.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param userID The user's user id. Length must be between 4 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param gidVersion The GID version to fetch info for.<br>
	 * Length M must be between 0 and 2 characters. Allowed characters are 0-9, A-F.  
	 * 
	 * @param state The state of the GID to fetch, between 0 and 2.
	 *
	 * @param dateOfDeletion Date when GID was set to deleted. Empty, or a 19 character timestamp.
	 *
	 * @param sessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param auditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.  
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 * 
	 */
	public static byte[] getGidInfo(
		String userIssuer,
		String userID, 
		String gidVersion, 
		int state,
		String dateOfDeletion,
		String sessionID,
		String auditID) 
	throws MessageBuilderException, FilterException {

		Filter.checkString("UserIssuer", userIssuer, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserID", userID, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("GIDVersion", gidVersion, 0, 2, eCode3Defines.HEX_DIGITS);
		// state 0..2 is sent as one decimal digit.
		Filter.checkInt("State",state,0,2);
		// dateOfDeletion must not be null. Empty skips the check and is sent as "".
		if (dateOfDeletion.length() > 0) {
			Filter.checkString("DateOfDeletion", dateOfDeletion, 19, 19, eCode3Defines.TIMESTAMP_ALLOWED_CHARS);
		}
		Filter.checkString("SessionID", sessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", auditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
		
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(userIssuer);
		tlvtrmt.addParameterBlockString(userID);
		// gidVersion may be empty and is still sent, ahead of the state block.
		tlvtrmt.addParameterBlockString(gidVersion);
		tlvtrmt.addParameterBlockString(String.valueOf(state));
		// dateOfDeletion is sent even when empty.
		tlvtrmt.addParameterBlockString(dateOfDeletion);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.GET_GID_INFO, sessionID, auditID, "VCJ313");
		
		return tlvtrmt.getMessage();
	}
	

	/**
	 * Gets globally available password state information.
	 * 
	 * @param userIssuer The issuer group of <code>UserID</code>.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param userID The user's user id. Length must be between 4 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param state The state of the password to fetch, between 0 and 2.
	 *
	 * @param dateOfDeletion Date when password was set to deleted. Empty, or a 19 character timestamp.
	 *
	 * @param sessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param auditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.  
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 * 
	 */
	public static byte[] getPasswordInfo(
		String userIssuer,
		String userID,
		int state,
		String dateOfDeletion,
		String sessionID,
		String auditID)
	throws MessageBuilderException, FilterException {

		Filter.checkString("UserIssuer", userIssuer, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserID", userID, 4, 24, eCode3Defines.ALLOWED_CHARS);
		// state 0..2 is sent as one decimal digit.
		Filter.checkInt("State",state,0,2);
		// dateOfDeletion must not be null. Empty skips the check and is sent as "".
		if (dateOfDeletion.length() > 0) {
			Filter.checkString("DateOfDeletion", dateOfDeletion, 19, 19, eCode3Defines.TIMESTAMP_ALLOWED_CHARS);
		}
		Filter.checkString("SessionID", sessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", auditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
		
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(userIssuer);
		tlvtrmt.addParameterBlockString(userID);
		// state goes out as decimal text.
		tlvtrmt.addParameterBlockString(String.valueOf(state));
		// dateOfDeletion is sent even when empty.
		tlvtrmt.addParameterBlockString(dateOfDeletion);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.GET_PWD_INFO, sessionID, auditID, "VCJ313");
		
		return tlvtrmt.getMessage();
	}
	
	
	/**
	 * Makes a user-specific, time-limited challenge/response.
	 * 
	 * @param userIssuer The issuer group of <code>UserID</code>.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param userID The user's user id. Length must be between 0 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param cardNumber The cardnumber of the card to fetch info for.<br>
	 * Length must be between 0 and 24 characters. The characters must be in the range 0-9. 
	 * 
	 * @param expireDate The expiry date of the card to fetch info for. Format is YYYYMMDD<br>
	 * Length must be between 0 and 8 characters. The characters must be in the range 0-9. 
	 * 
	 * @param timeLimit The current date in YYYYMMDD format
	 * 
	 * @param hash The SALT-hash of the password and the challenge, as a hex string of at most 48 characters.
	 * 
	 * @param sessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param auditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.  
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 * 
	 */
	public static byte[] setTimeLimitedChallenge(
		String userIssuer, 
		String userID, 
		String cardNumber,
		String expireDate, 
		String timeLimit, 
		String hash, 
		String sessionID, 
		String auditID) 
	throws FilterException, MessageBuilderException {

		Filter.checkString("UserIssuer", userIssuer, 4, 24, eCode3Defines.ALLOWED_CHARS);
		// userID, cardNumber and expireDate may each be empty; only userIssuer and the 8-digit
		// timeLimit are required.
		Filter.checkString("UserID", userID, 0, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("CardNumber", cardNumber, 0, 24, eCode3Defines.DIGITS);
		Filter.checkString("ExpireDate", expireDate, 0, 8, eCode3Defines.DIGITS);
		Filter.checkString("TimeLimit", timeLimit, 8, 8, eCode3Defines.DIGITS);
		// hash may be empty or up to 48 hex characters, and is the last block sent.
		Filter.checkString("Hash", hash, 0, 48, eCode3Defines.HEX_DIGITS);
		Filter.checkString("SessionID", sessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", auditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);

		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(userIssuer);
		tlvtrmt.addParameterBlockString(userID);
		tlvtrmt.addParameterBlockString(cardNumber);
		tlvtrmt.addParameterBlockString(expireDate);
		tlvtrmt.addParameterBlockString(timeLimit);
		// hash is sent even when empty.
		tlvtrmt.addParameterBlockString(hash);

		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.SET_TIME_LIMITED_CHALLENGE, sessionID, auditID, "VCJ313");

		return tlvtrmt.getMessage();
	}

	/**
	 * Get user history between two timestamps.
	 *  
	 * @param userIssuer The issuer group of <code>UserID</code>.
	 * Length must be between 4 and 24 characters. Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param userID The user's user id. Length must be between 4 and 24 characters. 
	 * Allowed characters are A-Z, a-z, 0-9, +, /, =.
	 * 
	 * @param fromDate From timestamp. 
	 * Must be exactly 19 characters. 
	 * 
	 * @param toDate To timestamp. 
	 * Must be exactly 19 characters. 
	 * 
	 * @param sessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.  
	 * 
	 * @param auditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.  
	 *
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 * 
	 */
	public static byte[] getUserHistory(
		String userIssuer, 
		String userID, 
		String fromDate, 
		String toDate, 
		String sessionID, 
		String auditID) 
	throws MessageBuilderException, FilterException {

		Filter.checkString("UserIssuer", userIssuer, 4, 24, eCode3Defines.ALLOWED_CHARS);
		Filter.checkString("UserID", userID, 4, 24, eCode3Defines.ALLOWED_CHARS);
		// Both timestamps must be exactly 19 characters from the timestamp set. Empty is not
		// accepted.
		Filter.checkString("FromDate", fromDate, 19, 19, eCode3Defines.TIMESTAMP_ALLOWED_CHARS);
		Filter.checkString("ToDate", toDate, 19, 19, eCode3Defines.TIMESTAMP_ALLOWED_CHARS);
		Filter.checkString("SessionID", sessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", auditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);
		
		/* Construct the parameter blocks */
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.addParameterBlock(ID_Type);
		tlvtrmt.addParameterBlockString(userIssuer);
		tlvtrmt.addParameterBlockString(userID);
		tlvtrmt.addParameterBlockString(fromDate);
		// toDate is the last block.
		tlvtrmt.addParameterBlockString(toDate);
		
		/* Build message header */
		tlvtrmt.buildMessageHeader(ProtocolConstants.GET_USER_HISTORY, sessionID, auditID, "VCJ313");
		
		return tlvtrmt.getMessage();
	}

	
	/**
	 * Builds a TestServer request.
	 * 
	 * @param SessionID This session id. Must be 6 characters long (or empty), where allowed characters are A-Z, 0-9.
	 * The first two characters are branch specific for the issuing host.
	 * @param AuditID ID to group a number of operations together. 
	 * Must be exactly 40 characters long. Allowed characters are 0-9, A-F.
	 * 
	 * @return a byte array containing the message, ready to be sent using the 
	 * <code>sendMessage</code> method of <code>Connection</code>.
	 *
	 * @throws MessageBuilderException if this none of the parameters or result are valid
	 * @throws FilterException if any of the parameters are considered invalid
	 * 
	 */
	public static byte[] testServer(String SessionID, String AuditID) 
	throws FilterException, MessageBuilderException {

		Filter.checkString("SessionID", SessionID, 6, 6, ProtocolConstants.SESSION_ID_ALLOWED_CHARS);
		Filter.checkString("AuditID", AuditID, 40, 40, ProtocolConstants.AUDIT_ID_ALLOWED_CHARS);

		// testServer adds no parameter blocks, not even ID_Type, so the message is the header
		// alone.
		tlvmsg tlvtrmt = new tlvmsg(tlv_size);
		tlvtrmt.buildMessageHeader(ProtocolConstants.TEST_SERVER, SessionID, AuditID, "VCJ313");

		// The only request built with type 'H' and no parameters.
		return tlvtrmt.getMessage();
	}
	
	/*
	 **************************    Support functions     ***************************
	 */


	/**
	 * See {@link #verifyTransaction verifyTransaction}
	 * @throws FilterException 
	 */
	private static String composeTDSData(String[] tdsParts) throws FilterException {
		// Set by the first null or empty part and never cleared. After that, every later part must
		// also be empty. A run of empty parts is accepted only at the end of the array, where it
		// means "not given".
		boolean foundEmptyPart = false;

		// 110 is the longest result this method can build. Ten parts of ten digits plus nine 'F'
		// separators make 109 characters, and the even-length pad adds one more. StringBuffer
		// grows past its starting capacity, so this number only sizes the first allocation.
		StringBuffer composedTDS = new StringBuffer(110);
		// Walks the parts in order. {"1", "2", "05"} gives "1F2F05", {"7"} gives "7", and {"1",
		// "2"} gives "1F2" before the pad. tdsParts must not be null, and both callers read
		// tdsParts.length before calling here.
		for (int i = 0; i < tdsParts.length; i++) {

			// A null element is treated exactly like "". Callers may leave unused trailing slots
			// null or pass a shorter array, and both give the same result.
			if (tdsParts[i] != null && tdsParts[i].length() != 0) { 
				// data to send => we must have already gone through all empty elements
				if (foundEmptyPart) {
					// Thrown for data after a gap, e.g. {"1", "", "05"}. The composed string has
					// no marker for a skipped part, so joining "05" after "1" would make it read
					// as the second part.
					throw new FilterException("TDS data out of order");
				}
				// Each present part must be 1 to 10 decimal digits, so the only non-digit in the
				// result is an 'F' separator or pad. The label carries the index, e.g. "TDS part
				// #3", so the caller can tell which slot failed.
				Filter.checkString("TDS part #"+i,tdsParts[i],1,10, eCode3Defines.DIGITS);
				// A gap may not come before data, so any present part at i > 0 always follows
				// another present part. The index test alone therefore puts 'F' only between two
				// values, never at the front.
				if (i != 0) { // parts after the first are separated by 'F'
					composedTDS.append('F');
				}
				composedTDS.append(tdsParts[i]);

			} else {
				foundEmptyPart = true;
			}
		}
		// make the length of the tds data a multiple of two
		if ((composedTDS.length() % 2) == 1) {
			// The result contains only 0-9 and F, so it reads as a hex string. Padding to even
			// length keeps it a whole number of character pairs: "1F2" becomes "1F2F", while
			// "1F2F05" and "" are left unchanged.
			composedTDS.append('F');
		}
		return composedTDS.toString();
	}
}
