package se.lantador;

import java.net.BindException;
import java.util.Random;

import se.lantador.stub.StandInVerifyServer;

/**
 * Starts the stand-in VerifyServer from stubs/ for the tests, with the constants they share.
 */
public final class StandIn
{
    public static final String KEYSTORE = "stubs/verifyserver.jks";
    public static final String PASS = "verifystub";
    public static final String SESSION = "000001";
    public static final String AUDIT = "0123456789ABCDEF0123456789ABCDEF01234567";

    private StandIn()
    {
    }

    /**
     * Binds a free port between 20000 and 31999.
     */
    public static StandInVerifyServer start() throws Exception
    {
        Random random = new Random();
        for (int attempt = 0;; attempt++)
        {
            try
            {
                return new StandInVerifyServer(20000 + random.nextInt(12000), KEYSTORE, PASS.toCharArray());
            } catch (BindException taken)
            {
                if (attempt == 50)
                {
                    throw taken;
                }
            }
        }
    }

    /**
     * Binds the given port, waiting up to two seconds for a stand-in just closed on it to let go.
     */
    public static StandInVerifyServer start(int port) throws Exception
    {
        for (int attempt = 0;; attempt++)
        {
            try
            {
                return new StandInVerifyServer(port, KEYSTORE, PASS.toCharArray());
            } catch (BindException taken)
            {
                if (attempt == 20)
                {
                    throw taken;
                }
                Thread.sleep(100);
            }
        }
    }
}
