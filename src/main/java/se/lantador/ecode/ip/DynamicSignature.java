package se.lantador.ecode.ip;

import java.util.HashMap;
import java.util.Map;

/**
 *	Class implementing response calculations of DS hash.
 */

public class DynamicSignature {

	private static final String RCS_ID = "RCS_ID=$Id: DynamicSignature.java 7567 2007-12-18 07:07:31Z devone $";

	private int templateDivisor;

	private Map paddedPrimitives;

	private static final String padZeroes = "000000000000000000000000";

	public static final int NO_TEMPLATE = -1;

	/**
	 *	Class used as signing element for calculation of dynamic signature responses.
	 */

	public static final class SigningElement {

		private int tag;
		private String value;

		/**
		 *	Constructor
		 *
		 *	@param tag tag of the TLV block.
		 *	@param value value of the block
		 */

		public SigningElement( int tag, String value ) {
			this.tag = tag;
			this.value = value;
		}
	}

	/**
	 *	Class used as type allowing zero padding of values shorter than type length before signing.
	 */

	public static final class ElementType {

		private int tag, length;

		/**
		 *	Constructor
		 *
		 *	@param tag tag of the primitive
		 *	@param length length of the padded value (may be 0)
		 */

		public ElementType( int tag, int length ) {
			this.tag = tag;
			this.length = length;
		}
	}

	/**
	 *	Constructor
	 *
	 *	@param templateDivisor Only template models with divisor 47 are supported.
	 *	@param primitives An array of <code>ElementType</code> describing how and if primitives should be zero
	 *					  prefixed to a given length before hashing. May be null.
	 */

	public DynamicSignature( int templateDivisor, ElementType[] primitives ) {

		this.templateDivisor = templateDivisor;
		// Only 47 is accepted, so every instance holds 47 and the assertion in templateChallenge
		// holds for any constructed object.
		if ( templateDivisor != 47 )
			throw new IllegalArgumentException( "Unsupported value for templateDivisor" );

		paddedPrimitives = new HashMap();

		if ( primitives != null )
			for ( int i = 0; i < primitives.length; i++ ) {
				// padZeroes has 24 characters, and signingDigest slices it by this length, so a
				// larger length makes that substring throw; the assertion runs only when
				// assertions are enabled.
				assert primitives[i].length <= padZeroes.length();
				// A repeated tag keeps the length of its last entry.
				paddedPrimitives.put( new Integer( primitives[i].tag ), new Integer( primitives[i].length ) );
		}
	}

	/**
	 *	Generate a challenge. The challenge contains length number of digits seeded with templateId.
	 *	A Verhoeff checkdigit is added.
	 *	A template ID of -1 is used for non-templated applications.
	 *	The TemplateId range is 0..Ndiv/2.
	 *	Each template has divisor N=47.
	 *
	 *	@param templateId The template id or -1 for no template.
	 *	@param length The length of the generated string (1..8; at least 2 without a template and 3 with one).
	 *	@param entropy String containing a decimal integer used as entropy.
	 *	@return The challenge string, or null if the length is out of range.
	 */

	public String templateChallenge( int templateId, int length, String entropy ) {
		
		assert templateDivisor == 47;

		//
		// Validate parameters
		//

		int rnd = Integer.parseInt( entropy );
		if ( length > 8 || length < ( templateId == NO_TEMPLATE ? 2 : 3 ) )
			return null;

		if ( length == 0 )
			return "";

		// The id is doubled below, so ids up to 23 keep the encoded value even and below 47.
		assert templateId <= templateDivisor / 2;
		// Indexed by length; the result keeps at most length - 1 digits, the last place going to
		// the check digit. The zero entries are never used: a plain challenge needs length 2 or
		// more and a templated one 3 or more, and shorter lengths return null above.
		int non_template_mods[] = { 0, 0, 9, 99, 999, 9999, 99999, 999999, 9999999 };
		// Each nonzero entry is a multiple of 47 (94 = 2 * 47, 987 = 21 * 47), so removing the
		// remainder and adding a value below 47 stays below the modulus.
		int template_mods[] = { 0, 0, 0, 94, 987, 9964, 99969, 999972, 9999955 };

		//
		// Generate random number with requested length, seeded by templates
		// if ID != -1
		//

		if ( templateId == NO_TEMPLATE )
			rnd = rnd % non_template_mods[ length ];
		else
			rnd = rnd % template_mods[ length ];

		//
		// Replace the remainder modulo the divisor (47) with the encoded
		// template value: an odd number below the divisor when no template
		// is used, twice the template id otherwise.
		//

		int remainder = rnd % templateDivisor;
		int encVal;
		// Odd value for no template: remainder 46 becomes 47, which is not below the divisor, so
		// it drops to 45. Templates are even, so the parity of the value mod 47 tells them apart.
		if ( templateId == NO_TEMPLATE ) {
			encVal = remainder;
			if ( encVal % 2 == 0 )
				encVal++;
			if ( encVal >= templateDivisor )
				encVal -= 2;
		} else
			encVal = templateId * 2; // always even nr < divisor

		rnd -= remainder;
		rnd += encVal;

		//
		// Generate challenge string
		//

		String challenge = "" + rnd;
		// Left-pads to length - 1 digits, e.g. length 6 and rnd 1234 give "01234" before the check
		// digit is appended.
		challenge = "00000000".substring( 0, length - 1 - challenge.length() ) + challenge;
		return challenge + Utility.verhoeffCheckDigit( challenge );
	}

	/**
	 *	Add a tlv to the digest
	 */

	private void addTlv( Object digest, int tag, String value ) {

		// The tag takes two bytes above 0xff, else one; values over 127 characters get a 0x81
		// prefix before the length byte. Each char is cast to a byte, keeping its low eight bits.
		byte[] buffer = new byte[ ( tag > 0xff ? 2 : 1 ) + ( value.length() > 127 ? 2 : 1 ) + value.length() ];
		int pos = 0;

		// Convert tag

		if ( tag > 0xff )
			buffer[pos++] = (byte) ( tag >> 8 );
		buffer[pos++] = (byte) ( tag & 0xff );

		// Convert length tag

		if (value.length() > 127)
			buffer[pos++] = (byte) 0x81;
		buffer[pos++] = (byte) value.length();

		// Convert value

		for (int i = 0; i < value.length(); i++)
			buffer[pos++] = (byte) value.charAt( i );

		// Call utility method to update digest

		Utility.updateDigest( digest, buffer );
	}

	/**
	 *	Create dynamic signature hash.
	 *
	 *	@param function Function name.
	 *	@param challenge The challenge.
	 *	@param elements Array of SigningElement elements to add.
	 *	@return The DS hash.
	 */

	public String signingDigest( String function, String challenge, SigningElement[] elements ) {

		Object digest;
		// The hash covers the function name (tag 0xe3), then the challenge (0x9f37), then the
		// elements in array order; reordering changes the hash.
		digest = Utility.initDigest();

		// Add digest for function name

		addTlv( digest, 0xe3, function );

		// Add the challenge

		addTlv( digest, 0x9f37, challenge );

		// Add all tags of the elements array

		for ( int i = 0; i < elements.length; i++ ) {

			// Get the TLV entities

			int tag = elements[i].tag;
			String value = elements[i].value;

			// Check if the tag is listed as a
			// primitive to be padded and do so

			Integer length = (Integer) paddedPrimitives.get( new Integer( tag ) );
			// Only tags listed at construction are zero-padded on the left, e.g. length 6 turns
			// "42" into "000042"; a value longer than the length makes substring throw.
			if (length != null) {
				int len = length.intValue();
				value = padZeroes.substring( 0, len - value.length() ) + value;
			}

			// Add the current TLV to digest

			addTlv( digest, tag, value );
		}

		return Utility.finalDigest( digest );
	}
}
