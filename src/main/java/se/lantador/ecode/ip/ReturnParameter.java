/*
 * Holds one tag, name and raw byte value parsed from a server response, and toString decodes the
 * bytes with the protocol's ISO-8859-1 character set.
 */
package se.lantador.ecode.ip;

import java.io.UnsupportedEncodingException;

/**
 * This class represents one return parameter parsed from a response of the
 * eCodeServer.
 */

public class ReturnParameter {

	private static final String RCS_ID = "RCS_ID=$Id: ReturnParameter.java 8049 2008-04-25 08:30:00Z devone $";

	private int tag = -1;

	private int length = 0;

	private String name = null;

	private byte[] value = null;

	public ReturnParameter( int tag, String name, byte[] value ) {
		this.tag = tag;
		this.value = value;
		// A null name becomes an empty string and a null value gives length 0, so getName never
		// returns null.
		this.name = ( name == null ? "" : name );
		this.length = ( value != null ? value.length : 0 );
	}

	public int getTag() {
		return tag;
	}

	public int getLength() {
		return length;
	}

	public String getName() {
		return name;
	}

	public byte[] getValue() {
		// Returns the stored array itself, so changes made by a caller show in this object.
		return value;
	}

	public String toString() {
		try {
			return new String( value, ProtocolConstants.PROTOCOL_CHAR_SET );
		} catch ( UnsupportedEncodingException e ) {
			return "<Could not convert to string>";
		}
	}
}
