/*
 * Checked exception carrying an optional integer reason code, which stays 0 unless setReasonCode
 * is called.
 */
package se.lantador;

public class SocketErrorException extends Exception {
  private static final String RCS_ID="RCS_ID=$Id: SocketErrorException.java 7199 2007-07-05 07:33:08Z devuser $";

  private int reasonCode=0;
  
  public SocketErrorException() {
  }
  public SocketErrorException(String message) {
    super(message);
  }
  public SocketErrorException(String message, Throwable cause) {
    // Joins the cause's message after a colon, so a cause with a null message reads ': null'.
    super(message+": "+cause.getMessage(), cause);
  }
  public int getReasonCode() {
    return reasonCode;
  }
  public void setReasonCode(int reasonCode) {
    this.reasonCode=reasonCode;
  }
}
