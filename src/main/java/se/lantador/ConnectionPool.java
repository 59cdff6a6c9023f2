package se.lantador;

import java.io.IOException;

/**
 * Lends SSLServerConnection objects with get, takes them back with put, and closes them with
 * closeAll.
 */
public interface	ConnectionPool
{
	public SSLServerConnection get();

	public void put(SSLServerConnection sslsc);

	public void closeAll() throws IOException;
}
