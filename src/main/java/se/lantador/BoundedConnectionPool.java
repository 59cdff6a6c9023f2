/*
 * Lends out SSL server connections and caps how many exist at once. get first reuses an idle
 * connection, then creates one while fewer than maxInUse exist, and otherwise waits for one that
 * put hands back. closeAll closes the idle connections and lowers the count, so later get calls
 * may create new ones.
 */
package se.lantador;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class BoundedConnectionPool	implements ConnectionPool
{
	private LinkedBlockingDeque<SSLServerConnection> pool;
	/**
	 * Counts connections created by get minus those drained by closeAll; put does not lower it, so
	 * it caps all connections, idle or lent out.
	 */
	private int inUse = 0;
	private int timeout;
	private int maxInUse;

	private String address;
	private int port;
	private int comTimeout;
	private String keyStorePath;
	private String passPhrase;

	public BoundedConnectionPool(String connectSpecification,
		int communicationTimeout, String keyStorePath, String passPhrase,
		int maxInUse, int retrieveTimeout) {
		// For example "host:8443" gives address "host" and port 8443.
		String[] csParts = connectSpecification.split(":");
		this.address = csParts[0];				
		// The part after the colon is the port. Without a colon the port is 7000.
		this.port = csParts.length > 1 ? Integer.parseInt(csParts[1]) :
			7000;
		this.comTimeout = communicationTimeout;
		this.keyStorePath = keyStorePath;
		this.passPhrase = passPhrase;
		pool = new LinkedBlockingDeque<SSLServerConnection>();
		this.maxInUse = maxInUse;
		this.timeout = retrieveTimeout;
	}

	public SSLServerConnection get() {
		SSLServerConnection conn = pool.poll();
		if (conn != null)
			return conn;
		
		if (inUse < maxInUse) {
			synchronized(this) {
				// The check is repeated under the lock so that two threads passing the first check
				// together cannot both create a connection beyond maxInUse.
				if (inUse < maxInUse) {
					
					try {
						conn = new SSLServerConnection(address, port, comTimeout,
						keyStorePath, passPhrase.toCharArray());
						conn.setMaxSocketReadWait(comTimeout);
					} catch (FilterException fe) {
						// The count is not raised when creation fails.
						throw new RuntimeException(fe.getMessage());
					} 
					inUse++;
					return conn;	
				}	
			}
		}
		
		// An interrupt ends the wait with a RuntimeException and keeps the thread's interrupt status.
		try {
			// A timeout of 0 means waiting without limit; otherwise the timeout is in
			// milliseconds.
			if (timeout == 0) {
				return pool.take();
			} else {
				conn = pool.poll(timeout, TimeUnit.MILLISECONDS);
				if (conn == null)
					throw new RuntimeException("Timed out waiting " +
						"for free connection in pool");
				return conn;
			}
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			throw new RuntimeException("Interrupted waiting for free connection in pool");
		}
	}

	public void put(SSLServerConnection sslsc) {
		// push and poll both work at the head, so the most recently returned connection is reused
		// first.
		pool.push(sslsc);
	}

	public void closeAll() throws IOException {
		ArrayList<SSLServerConnection> al =
			new ArrayList<SSLServerConnection>(maxInUse);
		
		synchronized(this) {
			// Only idle connections are drained and closed; connections lent out keep their place
			// in the count.
			pool.drainTo(al);
			inUse -= al.size();
		}
		Iterator<SSLServerConnection> it = al.iterator();
		while (it.hasNext())
			it.next().closeConnection();
	}
}
