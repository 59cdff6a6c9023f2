package se.lantador;

/**************************************************************************
 * This is a small filter class intended for basic filtering of parameters
 * in other applications. Note the the methods are static.
 *
 * simple usage is:
 * 
 * (String) param = System.getParameter("param");
 * Filter.checkString("parameter_one", param, 1, 10, 
 *  new char[] {'A','B', 'C'});
 * 
 * Could be done if we expect the "param" parameter to be maximum 
 * ten characters long and consisting of one or several of the characters
 * A,B or C and can not be blank.
 **************************************************************************/
public class Filter
{
	private static final String RCS_ID =
		"RCS_ID=$Id: Filter.java 8149 2008-06-05 08:36:06Z asmith $";

	/**
	 * Checks theInt if it is inside the range [min, max]
	 * @param paramDescription - a string describing the integer in any
	 * structure the application developer considers appropriate (like
	 * "parameter_one"
	 * @exception FilterException thrown if the integer is out of range
	 */
	public static final void checkInt(String paramDescription, int theInt,
		int min, int max) throws FilterException {
		// Both bounds are inclusive: checkInt("x", 11, 1, 10) throws "x > maximum=10".
		if (theInt < min)
			throw new FilterException(new Integer(theInt), 
				paramDescription + " < minimum=" + min);

		if (theInt > max)
			throw new FilterException(new Integer(theInt), 
				paramDescription + " > maximum=" + max);
	}


	/**
	 *
	 * @param paramDescription - a string describing the parameter in any
	 * structure the application developer considers appropriate (like
	 * "parameter_one"
	 * @param theString - a string to be checked
	 * @param minLen minimum length, 0 allows a null or empty string
	 * @param maxLen maximum length
	 * @throws se.lantador.FilterException 
	 */
	public static final void checkString(String paramDescription, String theString, int minLen, int maxLen, char[] allowedChars)
		throws FilterException {
		try {
			checkString(theString, minLen, maxLen, allowedChars);
		}
		catch(FilterException fe) {
			// With a description, the message gets a "Parameter" prefix and the checked string
			// becomes the failing object. Without one, the original exception is rethrown.
			if( null != paramDescription) {
				throw new FilterException(theString, "Parameter \""+
					paramDescription+ "\": "+ fe.getMessage());
			}
			throw fe;
		}
	}


	/**
	 *
	 * @param paramDescription - a string describing the parameter in any
	 * structure the application developer considers appropriate (like
	 * "parameter_one"
	 * @param theString - a string to be checked
	 * @param minLen minimum length, 0 allows a null or empty string
	 * @param maxLen maximum length
	 * @param optional - if true, a null or empty string is accepted
	 * @throws se.lantador.FilterException 
	 */
	public static final void checkString(String paramDescription,
		String theString, int minLen, int maxLen, char[] allowedChars,
		boolean optional) throws FilterException {
		// optional parameter - empty parameter - OK
		if (optional && (null == theString || 0 == theString.length()))
			return;

		// A non-empty string must still meet minLen, maxLen and allowedChars.
		checkString(paramDescription, theString, minLen, maxLen, allowedChars);
	}

	/**
	 * Check parameter "theString" and throw FilterException if it's wrong.
	 * @param theString - a string to be checked
	 * @param minLen minimum length, 0 allows a null or empty string
	 * @param maxLen maximum length
	 * @param allowedChars - the characters allowed in the string
	 * @exception FilterException 
	 */
	public static final void checkString(String theString, int minLen, int maxLen, char[] allowedChars)
		throws FilterException {
		// Null or empty passes only when minLen is 0. This exception carries no failing object.
		if (null == theString || (0 == theString.length())) {
			if (0 == minLen)
				return;
			else
				throw new FilterException("String was either null or zero length with zero length not allowed");
		}

		char[] strc = theString.toCharArray();

		// Lengths count UTF-16 chars, so a character outside the Basic Multilingual Plane counts
		// as two.
		if (strc.length < minLen)
			throw new FilterException("String length error - string too short, minimum allowed is "+ minLen+
				", actual length: "+ strc.length);
		if (strc.length > maxLen)
			throw new FilterException("String length error - string too long, maximum allowed is "+ maxLen+
				", actual length: "+ strc.length);

		for (int i = 0 ; i < strc.length ; i++) {
			boolean notAllowed = true;
			// Each character is searched for linearly. An empty allowedChars rejects every
			// non-empty string.
			for (int j = 0 ; j < allowedChars.length ; j++) {
				if (strc[i] == allowedChars[j]) {
					notAllowed = false;
					break;
				}
			}

			// Fails on the first character that is not allowed; later characters are not checked.
			if (notAllowed)
				throw new FilterException(theString,
					"Character: \""+ strc[i]+ "\" in \""+ theString+ "\" not allowed");
		}
	}
}
