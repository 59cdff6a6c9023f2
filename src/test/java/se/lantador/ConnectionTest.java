/*
 * Checks how VerifyClient, SSLServerConnection and BoundedConnectionPool behave when something
 * goes wrong: a peer that does not speak TLS, a server restarted under open connections, and a
 * pool with no free connection. The first two tests use real sockets on the loopback interface.
 * The pool test never sends on the connections it takes, so it exercises only how the pool hands
 * them out, waits and times out.
 */
package se.lantador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static se.lantador.StandIn.AUDIT;
import static se.lantador.StandIn.KEYSTORE;
import static se.lantador.StandIn.PASS;
import static se.lantador.StandIn.SESSION;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import se.lantador.ecode.ip.VerifyClient;
import se.lantador.stub.StandInVerifyServer;

/**
 * How SSLServerConnection and BoundedConnectionPool behave when the server or the pool lets a caller down.
 */
public class ConnectionTest
{
    @Test
    public void failedHandshakeIsReported() throws Exception
    {
        // A server that answers the TLS hello with plain text.
        final ServerSocket plain = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // Each accepted socket gets one plain-text line and is then closed; the loop ends when
        // plain.close() in the finally block makes accept throw.
        Thread answering = new Thread()
        {
            public void run()
            {
                try
                {
                    while (true)
                    {
                        Socket s = plain.accept();
                        OutputStream out = s.getOutputStream();
                        out.write("HELLO, THIS IS NOT TLS\r\n".getBytes("ISO-8859-1"));
                        out.flush();
                        s.close();
                    }
                } catch (IOException closed)
                {
                }
            }
        };
        // A daemon thread, so one still blocked in accept cannot keep the JVM alive.
        answering.setDaemon(true);
        answering.start();
        try
        {
            VerifyClient client = new VerifyClient(
                    new SSLServerConnection("127.0.0.1", plain.getLocalPort(), 5000, KEYSTORE, PASS), 2);
            client.testServer(SESSION, AUDIT);
            fail("no handshake error");
        } catch (SocketErrorException see)
        {
            // The handshake failure surfaces as a SocketErrorException with this fixed prefix, not
            // as a return code.
            assertTrue(see.getMessage(), see.getMessage().startsWith("Unable to perform handshake - "));
        } finally
        {
            plain.close();
        }
    }

    @Test
    public void reconnectsAfterTheServerClosedTheSocket() throws Exception
    {
        StandInVerifyServer server = StandIn.start();
        int port = server.getPort();
        // The last constructor argument is the number of attempts per call: once gets one, twice
        // gets two.
        VerifyClient once = new VerifyClient(new SSLServerConnection("127.0.0.1", port, 10000, KEYSTORE, PASS), 1);
        VerifyClient twice = new VerifyClient(new SSLServerConnection("127.0.0.1", port, 10000, KEYSTORE, PASS), 2);
        try
        {
            assertEquals(0, once.testServer(SESSION, AUDIT));
            assertEquals(0, twice.testServer(SESSION, AUDIT));
            // Closing the server and binding a new one on the same port leaves both clients
            // holding sockets the new server never accepted.
            server.close();
            server = StandIn.start(port);

            // The second attempt of the same call opens a new connection.
            assertEquals(0, twice.testServer(SESSION, AUDIT));
            // With a single attempt the call fails, and the next call opens a new connection.
            try
            {
                once.testServer(SESSION, AUDIT);
                fail("the closed connection answered");
            } catch (SocketErrorException expected)
            {
            }
            assertEquals(0, once.testServer(SESSION, AUDIT));
        } finally
        {
            once.closeAllConnections();
            twice.closeAllConnections();
            server.close();
        }
    }

    @Test
    public void poolWaitsForAReturnedConnectionAndTimesOut() throws Exception
    {
        // A pool of one connection whose get waits up to 2000 ms for a free one; the test never
        // sends on it.
        final BoundedConnectionPool pool = new BoundedConnectionPool("127.0.0.1:7000", 1000, KEYSTORE, PASS, 1, 2000);
        final SSLServerConnection only = pool.get();
        Thread returning = new Thread()
        {
            public void run()
            {
                try
                {
                    Thread.sleep(100);
                } catch (InterruptedException ignored)
                {
                }
                pool.put(only);
            }
        };
        returning.start();
        // No connection is free, so get blocks until the other thread puts only back after about
        // 100 ms, and it hands out that same object rather than a new one.
        assertSame(only, pool.get());

        BoundedConnectionPool exhausted = new BoundedConnectionPool("127.0.0.1:7000", 1000, KEYSTORE, PASS, 1, 200);
        exhausted.get();
        long start = System.currentTimeMillis();
        try
        {
            exhausted.get();
            fail("a second connection was handed out");
        } catch (RuntimeException timeout)
        {
            // An exhausted pool reports the timeout as an unchecked exception with this fixed
            // message.
            assertEquals("Timed out waiting for free connection in pool", timeout.getMessage());
            // 150 rather than 200 allows for timer granularity while still proving that get waited
            // instead of failing at once.
            assertTrue(System.currentTimeMillis() - start >= 150);
        }
    }
}
