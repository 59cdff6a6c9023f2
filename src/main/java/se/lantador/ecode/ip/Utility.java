package se.lantador.ecode.ip;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 *	Check digit and digest helpers used by the dynamic signature calculations.
 */

class Utility {

	/**
	 *	Verhoeff tables: multiplication in the dihedral group D5, the position permutation and
	 *	the inverse.
	 */

	private static final int[][] d = {
		{ 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 },
		{ 1, 2, 3, 4, 0, 6, 7, 8, 9, 5 },
		{ 2, 3, 4, 0, 1, 7, 8, 9, 5, 6 },
		{ 3, 4, 0, 1, 2, 8, 9, 5, 6, 7 },
		{ 4, 0, 1, 2, 3, 9, 5, 6, 7, 8 },
		{ 5, 9, 8, 7, 6, 0, 4, 3, 2, 1 },
		{ 6, 5, 9, 8, 7, 1, 0, 4, 3, 2 },
		{ 7, 6, 5, 9, 8, 2, 1, 0, 4, 3 },
		{ 8, 7, 6, 5, 9, 3, 2, 1, 0, 4 },
		{ 9, 8, 7, 6, 5, 4, 3, 2, 1, 0 } };

	private static final int[][] p = {
		{ 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 },
		{ 1, 5, 7, 6, 2, 8, 3, 0, 9, 4 },
		{ 5, 8, 0, 3, 7, 9, 6, 1, 4, 2 },
		{ 8, 9, 1, 6, 0, 4, 3, 5, 2, 7 },
		{ 9, 4, 5, 3, 1, 2, 6, 8, 7, 0 },
		{ 4, 2, 8, 6, 5, 7, 3, 9, 0, 1 },
		{ 2, 7, 9, 3, 8, 0, 6, 4, 1, 5 },
		{ 7, 0, 4, 6, 9, 1, 3, 2, 5, 8 } };

	private static final int[] inv = { 0, 4, 3, 2, 1, 5, 6, 7, 8, 9 };

	/**
	 *	Compute the Verhoeff check digit of a decimal string.
	 *
	 *	@param digits The decimal digits to protect.
	 *	@return The check digit to append.
	 */

	static char verhoeffCheckDigit( String digits ) {

		int c = 0;
		// The rightmost digit takes position 1, since the check digit will stand at position 0.
		for ( int i = 0; i < digits.length(); i++ ) {
			int digit = digits.charAt( digits.length() - 1 - i ) - '0';
			c = d[c][ p[ ( i + 1 ) % 8 ][ digit ] ];
		}
		return (char) ( '0' + inv[c] );
	}

	/**
	 *	Start a SHA-1 digest.
	 *
	 *	@return The digest state, handed to updateDigest and finalDigest.
	 */

	static Object initDigest() {

		try {
			return MessageDigest.getInstance( "SHA-1" );
		} catch ( NoSuchAlgorithmException e ) {
			// Every Java platform must support SHA-1.
			throw new IllegalStateException( e.getMessage() );
		}
	}

	static void updateDigest( Object digest, byte[] data ) {

		( (MessageDigest) digest ).update( data );
	}

	/**
	 *	Finish the digest.
	 *
	 *	@return The digest as 40 upper-case hexadecimal characters.
	 */

	static String finalDigest( Object digest ) {

		byte[] hash = ( (MessageDigest) digest ).digest();
		StringBuffer hex = new StringBuffer( hash.length * 2 );
		for ( int i = 0; i < hash.length; i++ ) {
			hex.append( Character.toUpperCase( Character.forDigit( ( hash[i] >> 4 ) & 0xf, 16 ) ) );
			hex.append( Character.toUpperCase( Character.forDigit( hash[i] & 0xf, 16 ) ) );
		}
		return hex.toString();
	}
}
