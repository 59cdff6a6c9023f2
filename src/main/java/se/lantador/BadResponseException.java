/*
 * Checked exception that carries an integer reason code beside its message; the code stays 0
 * unless it is passed to the two-argument constructor or set later with setReasonCode.
 */
package se.lantador;

public class BadResponseException extends Exception 
{
    private final static String RCS_ID =
    "RCS_ID=$Id: BadResponseException.java 6854 2007-02-12 14:03:59Z jdoe $";

    private int reasonCode = 0;

    public BadResponseException () {}
    public BadResponseException (String message) {super (message);}
    public BadResponseException (String message, int reasonCode) 
    {
        super(message);
        setReasonCode (reasonCode);
    }
    public int getReasonCode() { return reasonCode; }
    public void setReasonCode(int reasonCode) 
    {
        this.reasonCode = reasonCode;
    }
}
