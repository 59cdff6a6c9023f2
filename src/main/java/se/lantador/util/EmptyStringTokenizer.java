package se.lantador.util;

import java.util.NoSuchElementException;

/**
 * Splits a string at a single separator character. Unlike java.util.StringTokenizer it also
 * returns the empty tokens between two adjacent separators and after a trailing one, so "a||b"
 * gives "a", "", "b" and "a|" gives "a", "".
 */
public class EmptyStringTokenizer
{
    private final String str;
    private final char separator;
    /**
     * Start of the next token; past the end of str once the last token has been returned.
     */
    private int position = 0;

    public EmptyStringTokenizer(String str, char separator)
    {
        this.str = str;
        this.separator = separator;
    }

    public boolean hasMoreTokens()
    {
        return position <= str.length();
    }

    public String nextToken()
    {
        if (!hasMoreTokens())
        {
            throw new NoSuchElementException();
        }
        int end = str.indexOf(separator, position);
        if (end < 0)
        {
            end = str.length();
        }
        String token = str.substring(position, end);
        position = end + 1;
        return token;
    }
}
