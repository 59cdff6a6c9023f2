package se.lantador;

/**
 * Checked exception for a request message that could not be built or a parameter combination
 * that the message builder rejects.
 */
public class MessageBuilderException extends Exception 
{
    public MessageBuilderException (String message) {super (message);}
}
