/*
 * Checked exception for a rejected value. It holds the message, the offending object (null when
 * none is given) and an integer reason code that stays 0 unless setReasonCode is called.
 */
package se.lantador;

public class FilterException extends Exception 
{
    private final static String RCS_ID =
    "RCS_ID=$Id: FilterException.java 6892 2007-02-22 10:08:51Z jdoe $";

    private int reasonCode = 0;
    Object failing = null;

    public FilterException () {}
    public FilterException (String message) {super (message);}
    public FilterException (Object failing)
    {
        super ("Illegal value");
        this.failing = failing;
    }
    public FilterException (Object failing, String message)
    {
        super (message);
        this.failing = failing;
    }

    public Object getFailingObject () {return failing;}
    public int getReasonCode() { return reasonCode; }
    public void setReasonCode(int reasonCode) 
    {
        this.reasonCode = reasonCode;
    }
}
