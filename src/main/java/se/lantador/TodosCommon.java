/*
 * Static helpers that read an inclusive byte range from begin to end of an array as a copy, an
 * int, or a String decoded with the platform charset.
 */
package se.lantador;

public class TodosCommon {
  private static final String RCS_ID="RCS_ID=$Id: TodosCommon.java 7030 2007-04-03 12:55:37Z devuser $";


  public static final byte[] getArrayData(byte[] indata, int begin, int end) {
    // Both ends count: begin 2 and end 4 copy 3 bytes.
    byte[] tmp= new byte[end-begin+1];
    System.arraycopy(indata,begin, tmp,0, end-begin+1);
    return tmp;
  }

  public static final int arrayDataToInt(byte[] data, int begin, int end) {
    try {
      return Integer.parseInt(new String(data, begin, end-begin+1));
    } catch (NumberFormatException nfe) {
      // Text that is not a plain integer yields -1.
      return -1; //error
    }
  }

  public static final String arrayDataToString(byte[] data, int begin, int end) {
    return new String(data, begin, end-begin+1);
  }
}
