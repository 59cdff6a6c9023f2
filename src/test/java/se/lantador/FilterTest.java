/*
 * Pins the limits and error messages of Filter.checkString and Filter.checkInt, which throw
 * FilterException carrying a message and the rejected value.
 */
package se.lantador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class FilterTest
{
    private static final char[] DIGITS = "0123456789".toCharArray();

    /**
     * Returns the FilterException the check throws; fail throws AssertionError, so the trailing
     * return null is only there for the compiler.
     */
    private static FilterException rejected(String description, String value, int min, int max)
    {
        try
        {
            Filter.checkString(description, value, min, max, DIGITS);
        } catch (FilterException fe)
        {
            return fe;
        }
        fail("accepted \"" + value + "\"");
        return null;
    }

    @Test
    public void checkStringAcceptsOnlyAllowedLengthsAndCharacters() throws FilterException
    {
        Filter.checkString("pin", "1234", 4, 6, DIGITS);
        // With a minimum of 0, both the empty string and null pass; with a minimum of 1 further
        // down, both are rejected.
        Filter.checkString("pin", "", 0, 6, DIGITS);
        Filter.checkString("pin", null, 0, 6, DIGITS);

        FilterException fe = rejected("pin", "12a4", 4, 6);
        // A description adds the prefix Parameter "pin": before the check's own text, and
        // getFailingObject returns the rejected value.
        assertEquals("Parameter \"pin\": Character: \"a\" in \"12a4\" not allowed", fe.getMessage());
        assertEquals("12a4", fe.getFailingObject());
        assertEquals("Parameter \"pin\": String length error - string too short, minimum allowed is 4, actual length: 3",
                rejected("pin", "123", 4, 6).getMessage());
        assertEquals("Parameter \"pin\": String length error - string too long, maximum allowed is 6, actual length: 7",
                rejected("pin", "1234567", 4, 6).getMessage());
        rejected("pin", "", 1, 6);
        rejected("pin", null, 1, 6);

        // Without a description the original exception comes through unchanged.
        fe = rejected(null, "12a4", 4, 6);
        assertEquals("Character: \"a\" in \"12a4\" not allowed", fe.getMessage());
        fe = rejected(null, "", 1, 6);
        // An empty value below the minimum reports null as its failing object, not the empty
        // string.
        assertNull(fe.getFailingObject());
    }

    @Test
    public void optionalStringMayBeEmptyButIsCheckedOtherwise() throws FilterException
    {
        // The last argument true lets an empty or null value through whatever the minimum is, but
        // a non-empty value must still meet it, as the seven-digit value below shows.
        Filter.checkString("date", "", 8, 8, DIGITS, true);
        Filter.checkString("date", null, 8, 8, DIGITS, true);
        Filter.checkString("date", "20261217", 8, 8, DIGITS, true);
        try
        {
            Filter.checkString("date", "2026121", 8, 8, DIGITS, true);
            fail("short optional value accepted");
        } catch (FilterException expected)
        {
        }
        try
        {
            Filter.checkString("date", "", 8, 8, DIGITS, false);
            fail("empty mandatory value accepted");
        } catch (FilterException expected)
        {
        }
    }

    @Test
    public void checkIntBoundsAreInclusive() throws FilterException
    {
        // Both ends of the range pass, and the messages carry no Parameter prefix, only the name,
        // the comparison and the bound.
        Filter.checkInt("state", 0, 0, 2);
        Filter.checkInt("state", 2, 0, 2);
        try
        {
            Filter.checkInt("state", 3, 0, 2);
            fail("3 accepted");
        } catch (FilterException fe)
        {
            assertEquals("state > maximum=2", fe.getMessage());
            // The rejected int comes back boxed as an Integer.
            assertEquals(Integer.valueOf(3), fe.getFailingObject());
        }
        try
        {
            Filter.checkInt("state", -1, 0, 2);
            fail("-1 accepted");
        } catch (FilterException fe)
        {
            assertEquals("state < minimum=0", fe.getMessage());
        }
    }
}
