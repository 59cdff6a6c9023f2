/*
 * Runs one pass through the basic VerifyClient calls against a server given as host:port, with a
 * keystore and its passphrase. Each call returns a numeric code, which report prints with its
 * explanation. The card list comes back in a CardList that the caller creates and getCardList
 * fills.
 */
import java.util.ArrayList;

import se.lantador.SSLServerConnection;
import se.lantador.ecode.ip.VerifyClient;

/**
 * Connects to a VerifyServer, creates a user, enrols a card for it, verifies a password and lists
 * the user's cards. Run: java -cp target/classes example/VerifyExample.java host:port keystore passphrase
 */
public class VerifyExample
{
    /**
     * Six digits; a five-digit session ID makes the client throw FilterException instead of
     * sending.
     */
    static final String SESSION = "000001";
    static final String AUDIT = "0123456789ABCDEF0123456789ABCDEF01234567";

    public static void main(String[] args) throws Exception
    {
        // args[0] must contain a colon, otherwise hostPort[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] hostPort = args[0].split(":");
        SSLServerConnection connection = new SSLServerConnection(hostPort[0], Integer.parseInt(hostPort[1]), 10000,
                args[1], args[2]);
        // The 3 is the number of attempts per call; with 1, a call on a connection the server has
        // closed fails instead of reconnecting.
        VerifyClient client = new VerifyClient(connection, 3);
        report("testServer", client.testServer(SESSION, AUDIT));
        report("createUser", client.createUser("BANK", "admin", "", "BANK", "alice", "Alice Example", true, SESSION, AUDIT));
        report("enrollUserCard", client.enrollUserCard("BANK", "admin", "", "BANK", "alice", "Alice Example",
                "1234567890123456", "20301231", "0123456789ABCDEF", "01", "110", "01", "0000", "", "", "", "",
                "Main card", 0, SESSION, AUDIT));
        report("verifyPassword", client.verifyPassword("BANK", "alice", "1234567890", SESSION, AUDIT));
        VerifyClient.CardList cards = new VerifyClient.CardList();
        report("getCardList", client.getCardList("BANK", "alice", "", SESSION, AUDIT, cards));
        for (VerifyClient.CardEntry card : cards.getEntries())
        {
            System.out.println("  card " + card.getCardNumber() + " expires " + card.getExpireDate());
        }
        client.closeAllConnections();
    }

    static void report(String call, int returnCode)
    {
        System.out.println(call + ": " + returnCode + " " + VerifyClient.getReturncodeExplanation(returnCode));
    }
}
