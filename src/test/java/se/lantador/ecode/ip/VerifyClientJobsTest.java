/*
 * Exercises each group of VerifyClient calls end to end over TLS against a StandInVerifyServer,
 * which is started once for the class. All tests share that server and one client that makes two
 * attempts per call, so whatever a test creates stays on the server. Each test therefore uses its
 * own user IDs and card numbers, which keeps the results independent of the order in which JUnit
 * runs the methods. Most calls return the server's numeric code, which the tests compare with
 * expected values. Bad parameters instead throw FilterException on the client, and j13 shows that
 * such a call sends nothing.
 */
package se.lantador.ecode.ip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static se.lantador.StandIn.AUDIT;
import static se.lantador.StandIn.KEYSTORE;
import static se.lantador.StandIn.PASS;
import static se.lantador.StandIn.SESSION;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import se.lantador.BadResponseException;
import se.lantador.BoundedConnectionPool;
import se.lantador.FilterException;
import se.lantador.SSLServerConnection;
import se.lantador.StandIn;
import se.lantador.stub.StandInVerifyServer;

/**
 * One test per job of the library, each through VerifyClient over TLS to the stand-in VerifyServer.
 */
public class VerifyClientJobsTest
{
    private static final String ISS = "BANK";
    private static final String OP = "admin";
    /**
     * The expiry date passed with every card; j8 and j9 read it back unchanged.
     */
    private static final String EXP = "20301231";
    private static final String GEN = "0123456789ABCDEF";

    private static StandInVerifyServer server;
    /**
     * One client for all tests, with two attempts per call; tests that need their own client or
     * pool build it locally.
     */
    private static VerifyClient client;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = StandIn.start();
        client = new VerifyClient(connection(), 2);
        // Creates the operator OP, whom the later operator calls name and whom verifyOperator in
        // j4 checks.
        assertEquals(0, client.createUser(ISS, OP, "", ISS, OP, "Operator", true, SESSION, AUDIT));
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        client.closeAllConnections();
        server.close();
    }

    private static SSLServerConnection connection() throws FilterException
    {
        // Each call gives a new connection object; the port is only known after startServer has
        // run.
        return new SSLServerConnection("127.0.0.1", server.getPort(), 10000, KEYSTORE, PASS);
    }

    private static void user(String userID) throws Exception
    {
        assertEquals(0, client.createUser(ISS, OP, "", ISS, userID, "User " + userID, true, SESSION, AUDIT));
    }

    /**
     * Returns the code instead of asserting it, so tests can also expect refusals, such as a card
     * for an unknown owner.
     */
    private static int card(String userID, String cardNumber, String gidVersion, boolean future) throws Exception
    {
        // Apart from the user, card number, gid version and future flag, every card gets the same
        // fields: j9 reads back SUB as the sub-issuer and "Card " plus the number as the
        // description, j8 reads 110 as the gid type, and j6 gets 0010 as the first sequence
        // number.
        return client.createCard(ISS, OP, "", ISS, userID, cardNumber, EXP, GEN, gidVersion, "110", "01", "0010", "",
                "", "", "SUB", "Card " + cardNumber, future, SESSION, AUDIT);
    }

    /**
     * Gives the user one current card with gid version 01, the starting point of most tests.
     */
    private static void userWithCard(String userID, String cardNumber) throws Exception
    {
        user(userID);
        assertEquals(0, card(userID, cardNumber, "01", false));
    }

    @Test
    public void j1ConnectTestAndClose() throws Exception
    {
        // Two clients on their own connections rather than the shared client, so closing them
        // leaves the other tests' connection alone.
        SSLServerConnection first = connection();
        SSLServerConnection second = connection();
        VerifyClient a = new VerifyClient(first, 1);
        VerifyClient b = new VerifyClient(second, 1);
        assertEquals(0, a.testServer(SESSION, AUDIT));
        assertEquals(0, b.testServer("000002", AUDIT));
        // The handshake has run by now, so the name of the negotiated suite is available.
        assertTrue(first.getCipherSuite().startsWith("TLS_"));
        // For a client built on a single connection, getConnection returns the very object that
        // was passed in.
        assertSame(first, a.getConnection());
        a.closeAllConnections();
        b.closeAllConnections();
        // A closed connection is opened again by the next call.
        assertEquals(0, a.testServer(SESSION, AUDIT));
        a.closeAllConnections();
        try
        {
            // The session ID is checked on the client: a five-digit value throws FilterException
            // instead of returning a code.
            a.testServer("12345", AUDIT);
            fail("a five-digit session ID was sent");
        } catch (FilterException expected)
        {
        }
    }

    @Test
    public void j2SharePooledConnections() throws Exception
    {
        // A pool of two connections, each get waiting up to 1000 ms; a and b both draw from it.
        BoundedConnectionPool pool = new BoundedConnectionPool("127.0.0.1:" + server.getPort(), 10000, KEYSTORE, PASS,
                2, 1000);
        VerifyClient a = new VerifyClient(pool, 2);
        VerifyClient b = new VerifyClient(pool, 2);
        assertEquals(0, a.createUser(ISS, OP, "", ISS, "pool1", "Pooled", true, SESSION, AUDIT));
        // b sees the user that a created, because both reach the same server.
        assertEquals(0, b.verifyPassword(ISS, "pool1", "1234", SESSION, AUDIT));
        // pool2 was never created, so the server refuses it with 18.
        assertEquals(18, b.verifyPassword(ISS, "pool2", "1234", SESSION, AUDIT));
        // A client built on a pool holds no single connection, so getConnection returns null.
        assertNull(a.getConnection());
        SSLServerConnection held = pool.get();
        pool.put(held);
        // The connection just put back is the one the next get hands out, so the pool reuses
        // returned connections instead of opening new ones.
        assertSame(held, pool.get());
        // Put back again so that the pool ends with the connection free.
        pool.put(held);
        a.closeAllConnections();
    }

    @Test
    public void j3EnrolUsersAndCards() throws Exception
    {
        assertEquals(0, client.createUser(ISS, OP, "", ISS, "enrol1", "First user", true, SESSION, AUDIT));
        assertEquals(0, client.createUser(ISS, OP, "", ISS, "enrol2", "Second user", false, SESSION, AUDIT));
        // A second createUser for enrol1 is refused with 62.
        assertEquals(62, client.createUser(ISS, OP, "", ISS, "enrol1", "Again", true, SESSION, AUDIT));
        assertEquals(0, card("enrol1", "3000000001", "01", false));
        // An empty user ID creates an unowned card flagged as future; associateCard and
        // activateCard then give it to enrol2, and getCardList below confirms it as STATE_CURRENT.
        assertEquals(0, card("", "3000000002", "02", true));
        // The owner must exist, and nobody was never created.
        assertEquals(18, card("nobody", "3000000003", "01", false));
        assertEquals(0, client.associateCard(ISS, OP, "", ISS, "enrol2", "3000000002", EXP, SESSION, AUDIT));
        assertEquals(0, client.activateCard(ISS, OP, "", ISS, "enrol2", "3000000002", EXP, SESSION, AUDIT));
        assertEquals(0, client.getCodePrefix(ISS, "enrol1", "0A", SESSION, AUDIT));
        // activateFirst takes one code and activateReplacement a further one, both on the card
        // made above.
        assertEquals(0, client.activateFirst(ISS, "enrol1", "3000000001", EXP, "123456", SESSION, AUDIT));
        assertEquals(0, client.activateReplacement(ISS, "enrol1", "3000000001", EXP, "123456", "654321", SESSION, AUDIT));
        // enrollUserCard creates the user and its card in one call, and getUserInfo below reads
        // the user's description back.
        assertEquals(0, client.enrollUserCard(ISS, OP, "", ISS, "enrol3", "Third user", "3000000004", EXP, GEN, "01",
                "110", "01", "0000", "", "", "", "SUB", "Enrolled", 0, SESSION, AUDIT));

        VerifyClient.CardList cards = new VerifyClient.CardList();
        assertEquals(0, client.getCardList(ISS, "enrol2", "", SESSION, AUDIT, cards));
        assertEquals(1, cards.getEntries().length);
        assertEquals("3000000002", cards.getEntry(0).getCardNumber());
        assertEquals(VerifyClient.STATE_CURRENT, cards.getEntry(0).getState());
        VerifyClient.UserInfo info = new VerifyClient.UserInfo();
        assertEquals(0, client.getUserInfo(ISS, "enrol3", 0, "", SESSION, AUDIT, info));
        assertEquals("Third user", info.getDescription());
        // The same UserInfo object is filled again, this time for enrol2, which was created with
        // the active flag false.
        assertEquals(0, client.getUserInfo(ISS, "enrol2", 0, "", SESSION, AUDIT, info));
        assertFalse(info.isActive());
        try
        {
            // An empty user ID is caught on the client with FilterException, unlike card(), where
            // an empty owner is allowed.
            client.createUser(ISS, OP, "", ISS, "", "No ID", true, SESSION, AUDIT);
            fail("a user without ID was sent");
        } catch (FilterException expected)
        {
        }
    }

    @Test
    public void j4VerifyPasswordsAndCodes() throws Exception
    {
        userWithCard("pwd1", "4000000001");
        userWithCard("pwd2", "4000000002");
        // Running two users through the same calls checks that state kept for one user does not
        // spill over to the other.
        for (String userID : new String[] { "pwd1", "pwd2" })
        {
            assertEquals(0, client.verifyPassword(ISS, userID, "12345678", SESSION, AUDIT));
            assertEquals(0, client.verifyCode(ISS, userID, "123456", SESSION, AUDIT));
            // superVerifyCode takes two codes here, with its fifth argument left empty.
            assertEquals(0, client.superVerifyCode(ISS, userID, "111111", "222222", "", SESSION, AUDIT));
            assertEquals(0, client.verifyMatrixCode(ISS, userID, "123456", "123456789012", SESSION, AUDIT));
        }
        // OP exists because startServer created it.
        assertEquals(0, client.verifyOperator(ISS, OP, "123456", SESSION, AUDIT));
        assertEquals(18, client.verifyOperator(ISS, "ghost", "123456", SESSION, AUDIT));
        assertEquals(0, client.lockPassword(ISS, OP, ISS, "pwd2", SESSION, AUDIT));
        // After lockPassword, pwd2's password is refused with 19, yet a code for pwd2 still
        // verifies, so the lock affects only the password.
        assertEquals(19, client.verifyPassword(ISS, "pwd2", "12345678", SESSION, AUDIT));
        assertEquals(0, client.verifyCode(ISS, "pwd2", "123456", SESSION, AUDIT));
        assertEquals(18, client.verifyCode(ISS, "ghost", "123456", SESSION, AUDIT));
    }

    @Test
    public void j5VerifySignaturesAndTransactions() throws Exception
    {
        userWithCard("sig1", "5000000001");
        userWithCard("sig2", "5000000002");
        String data = "0A1B2C3D4455667788990A1B2C3D4455667788AA";
        for (String userID : new String[] { "sig1", "sig2" })
        {
            // Each user's own card number, which the transaction and CAP calls need.
            String cardNumber = userID.equals("sig1") ? "5000000001" : "5000000002";
            assertEquals(0, client.verifySignature(ISS, userID, "123456", "12345678", SESSION, AUDIT));
            assertEquals(0, client.superVerifySignature(ISS, userID, "111111", "12345678", "222222", "87654321",
                    SESSION, AUDIT));
            assertEquals(0, client.verifySignatureLarge(ISS, userID, "123456", "0A1B2C3D", "", "", "", "", SESSION,
                    AUDIT));
            // The transaction data goes in as a string array, here two values of different
            // lengths.
            assertEquals(0, client.verifyTransaction(ISS, userID, cardNumber, EXP, "123456", "12345678",
                    "000000001000", "0752", new String[] { "1", "22" }, SESSION, AUDIT));
            // The Spec variants take the 40-character hex string data in place of the separate
            // fields that the plain variant takes.
            assertEquals(0, client.verifyTransactionSpec(ISS, userID, cardNumber, EXP, "123456", data, SESSION, AUDIT));
            assertEquals(0, client.verifyCAP(ISS, userID, cardNumber, EXP, "123456", "12345678", "000000001000", "0752",
                    new String[] { "7" }, SESSION, AUDIT));
            assertEquals(0, client.verifyCAPSpec(ISS, userID, cardNumber, EXP, "123456", data, SESSION, AUDIT));
        }
        // The long hash goes out cut into 8-character parts, the unused ones empty.
        assertEquals(0, client.verifySignatureLarge(ISS, "sig1", "123456", "0A1B2C3D4455667788AA", SESSION, AUDIT));
        // The 20-character hash is cut into parts of 8, 8 and 4 characters plus two empty ones,
        // each written as 1, a four-digit length and its characters: 10008 0A1B2C3D, 10008
        // 44556677, 10004 88AA, 10000, 10000.
        assertTrue(new String(client.getSendMessage(), "ISO-8859-1").endsWith(
                "100080A1B2C3D10008445566771000488AA1000010000"));
        // A transaction may name the card alone; it is checked against its owner.
        assertEquals(0, client.lockCard(ISS, OP, ISS, "5000000002", EXP, SESSION, AUDIT));
        // The lock is placed only after the loop, so sig2's calls above ran on an unlocked card;
        // naming the locked card alone now gives 15, while sig1's card still passes.
        assertEquals(15, client.verifyTransaction(ISS, "", "5000000002", EXP, "123456", "12345678", "000000001000",
                "0752", new String[0], SESSION, AUDIT));
        assertEquals(0, client.verifyTransaction(ISS, "", "5000000001", EXP, "123456", "12345678", "000000001000",
                "0752", new String[0], SESSION, AUDIT));
        try
        {
            // An empty value between two filled ones is rejected on the client, whereas the empty
            // array above shows that passing no values at all is allowed.
            client.verifyCAP(ISS, "sig1", "5000000001", EXP, "123456", "12345678", "000000001000", "0752",
                    new String[] { "1", "", "3" }, SESSION, AUDIT);
            fail("transaction data with a gap was sent");
        } catch (FilterException expected)
        {
        }
    }

    @Test
    public void j6RetrieveCodesAndChallenges() throws Exception
    {
        userWithCard("ret1", "6000000001");
        userWithCard("ret2", "6000000002");
        // The String variant returns the value itself, and a second call, here with no gid
        // version, gives the next number.
        assertEquals("0010", client.getSequenceNumberString(ISS, "ret1", "01", SESSION, AUDIT));
        assertEquals("0011", client.getSequenceNumberString(ISS, "ret1", "", SESSION, AUDIT));
        // The int variant returns the code and leaves the value in the first return parameter of
        // the received message.
        assertEquals(0, client.getSequenceNumber(ISS, "ret2", "01", SESSION, AUDIT));
        assertEquals("0010", client.getReceivedMessage().getReturnParameters()[0].toString());
        String coordinates = client.getCoordinatesString(ISS, "ret1", "01", "3", SESSION, AUDIT);
        assertTrue(coordinates, coordinates.matches("[0-9]{6}"));
        assertEquals(0, client.getCoordinates(ISS, "ret2", "01", "2", SESSION, AUDIT));
        for (String userID : new String[] { "ret1", "ret2" })
        {
            String cardNumber = userID.equals("ret1") ? "6000000001" : "6000000002";
            assertEquals(0, client.getCodePrefix(ISS, userID, "0A1B", SESSION, AUDIT));
            assertEquals(0, client.sendSMS(ISS, userID, "01", "ABCDEF", "00000060", "+46701234567", "Your code",
                    "010", "000", "", SESSION, AUDIT));
            assertEquals(0, client.retrieveOTP(ISS, userID, "01", "ABCDEF", "00000060", SESSION, AUDIT));
            assertEquals(0, client.retrieveEncryptedOTP(ISS, userID, "0A1B2C3D", "ABCDEF", "00000060", "00001",
                    SESSION, AUDIT));
            assertEquals(0, client.retrievePukCode(ISS, OP, "123456", ISS, cardNumber, EXP, "0123456789ABCD",
                    SESSION, AUDIT));
            assertEquals(0, client.setTimeLimitedChallenge(ISS, userID, cardNumber, EXP, "00000060", "ABCDEF",
                    SESSION, AUDIT));
        }
        // An unknown card number is refused with 14, as with lockCard in j7.
        assertEquals(14, client.retrievePukCode(ISS, OP, "123456", ISS, "6999999999", EXP, "0123456789ABCD",
                SESSION, AUDIT));
        try
        {
            // getSequenceNumberString has no return code to give back, so a refusal is thrown as a
            // BadResponseException that carries the code as its reason code.
            client.getSequenceNumberString(ISS, "ghost", "01", SESSION, AUDIT);
            fail("no error for an unknown user");
        } catch (BadResponseException bre)
        {
            assertEquals(18, bre.getReasonCode());
        }
    }

    @Test
    public void j7OperatorLocksAndUnlocks() throws Exception
    {
        userWithCard("oper1", "7000000001");
        userWithCard("oper2", "7000000002");
        // Locking generator version 01 makes oper1's codes fail with 15, while oper2's codes still
        // verify.
        assertEquals(0, client.lockGenerator(ISS, OP, ISS, "oper1", "01", SESSION, AUDIT));
        assertEquals(15, client.verifyCode(ISS, "oper1", "123456", SESSION, AUDIT));
        assertEquals(0, client.verifyCode(ISS, "oper2", "123456", SESSION, AUDIT));
        // Each unlock call lifts the generator lock: unlockOTP here, then unlockSignature and
        // unlockMatrixCode after the lock is set again with an empty version.
        assertEquals(0, client.unlockOTP(ISS, OP, "123456", ISS, "oper1", "123456", "", SESSION, AUDIT));
        assertEquals(0, client.verifyCode(ISS, "oper1", "123456", SESSION, AUDIT));
        assertEquals(0, client.lockGenerator(ISS, OP, ISS, "oper1", "", SESSION, AUDIT));
        assertEquals(0, client.unlockSignature(ISS, OP, "123456", ISS, "oper1", "123456", "0A1B2C3D", "", "", "",
                SESSION, AUDIT));
        assertEquals(0, client.lockGenerator(ISS, OP, ISS, "oper1", "", SESSION, AUDIT));
        assertEquals(0, client.unlockMatrixCode(ISS, OP, "123456", ISS, "oper1", "123456", "123456789012", SESSION,
                AUDIT));
        assertEquals(0, client.verifyCode(ISS, "oper1", "123456", SESSION, AUDIT));

        assertEquals(0, client.lockPassword(ISS, OP, ISS, "oper1", SESSION, AUDIT));
        assertEquals(19, client.verifyPassword(ISS, "oper1", "12345678", SESSION, AUDIT));
        assertEquals(0, client.unlockPassword(ISS, OP, "123456", ISS, "oper1", SESSION, AUDIT));
        // blockPassword makes verification fail just as lockPassword does, and oper2's password is
        // never unblocked here, so it stays blocked on the shared server.
        assertEquals(0, client.blockPassword(ISS, OP, ISS, "oper2", SESSION, AUDIT));
        assertEquals(19, client.verifyPassword(ISS, "oper2", "12345678", SESSION, AUDIT));
        // oper1's password works again after unlockPassword.
        assertEquals(0, client.verifyPassword(ISS, "oper1", "12345678", SESSION, AUDIT));

        // A locked card makes its owner's codes fail with 15 until unlockCard is called, and
        // blockCard does the same to oper2's card for the rest of the run.
        assertEquals(0, client.lockCard(ISS, OP, ISS, "7000000001", EXP, SESSION, AUDIT));
        assertEquals(15, client.verifyCode(ISS, "oper1", "123456", SESSION, AUDIT));
        assertEquals(0, client.unlockCard(ISS, OP, "123456", ISS, "7000000001", EXP, SESSION, AUDIT));
        assertEquals(0, client.blockCard(ISS, OP, ISS, "7000000002", EXP, SESSION, AUDIT));
        assertEquals(15, client.verifyCode(ISS, "oper2", "123456", SESSION, AUDIT));
        assertEquals(0, client.verifyCode(ISS, "oper1", "123456", SESSION, AUDIT));

        // Blocking or deactivating the user gives 10 for any code, and activateUser undoes it.
        assertEquals(0, client.blockUser(ISS, OP, ISS, "oper1", SESSION, AUDIT));
        assertEquals(10, client.verifyCode(ISS, "oper1", "123456", SESSION, AUDIT));
        assertEquals(0, client.activateUser(ISS, OP, "123456", ISS, "oper1", SESSION, AUDIT));
        assertEquals(0, client.verifyCode(ISS, "oper1", "123456", SESSION, AUDIT));
        assertEquals(0, client.deactivateUser(ISS, OP, ISS, "oper1", SESSION, AUDIT));
        assertEquals(10, client.verifyCode(ISS, "oper1", "123456", SESSION, AUDIT));

        // Operator calls also report unknown cards and unknown users, with 14 and 18.
        assertEquals(14, client.lockCard(ISS, OP, ISS, "7999999999", EXP, SESSION, AUDIT));
        assertEquals(18, client.lockPassword(ISS, OP, ISS, "ghost", SESSION, AUDIT));
    }

    @Test
    public void j8ListDevicesCardsGeneratorsAndPasswords() throws Exception
    {
        user("list1");
        // Card 1 is current with gid 01, while card 2 is future with gid 02 and is locked next, so
        // the lists below can tell the two apart.
        assertEquals(0, card("list1", "8000000001", "01", false));
        assertEquals(0, card("list1", "8000000002", "02", true));
        assertEquals(0, client.lockCard(ISS, OP, ISS, "8000000002", EXP, SESSION, AUDIT));

        VerifyClient.DeviceList devices = new VerifyClient.DeviceList();
        assertEquals(0, client.getUserDevices(ISS, "list1", SESSION, AUDIT, devices));
        // The entries come in the order the cards were made.
        assertEquals(2, devices.getEntries().length);
        assertEquals("8000000001", devices.getEntry(0).getCardNumber());
        assertEquals("02", devices.getEntry(1).getGidVersion());
        assertEquals("110", devices.getEntry(1).getGidType());
        assertEquals(EXP, devices.getEntry(1).getExpireDate());
        assertFalse(devices.getEntry(0).isCardLocked());
        assertTrue(devices.getEntry(1).isCardLocked());
        // isNotAllEntries is false when the server sent the whole list.
        assertFalse(devices.isNotAllEntries());

        VerifyClient.CardList cards = new VerifyClient.CardList();
        assertEquals(0, client.getCardList(ISS, "list1", "", SESSION, AUDIT, cards));
        assertEquals(2, cards.getEntries().length);
        assertEquals("8000000002", cards.getEntry(1).getCardNumber());
        assertEquals("list1", cards.getEntry(1).getUserID());
        assertEquals(EXP, cards.getEntry(1).getExpireDate());
        assertEquals(VerifyClient.STATE_FUTURE, cards.getEntry(1).getState());
        assertTrue(cards.getEntry(1).isLocked());
        // A card that has not been deleted has an empty deletion date, not null.
        assertEquals("", cards.getEntry(1).getDateOfDeletion());
        // An empty user ID together with a card number looks the card up and still reports its
        // owner; the reused CardList now holds one entry.
        assertEquals(0, client.getCardList(ISS, "", "8000000001", SESSION, AUDIT, cards));
        assertEquals(1, cards.getEntries().length);
        assertEquals("list1", cards.getEntry(0).getUserID());

        VerifyClient.GidList gids = new VerifyClient.GidList();
        // Looked up by card number, the gid list holds the one gid on that card, with its owner
        // and card number.
        assertEquals(0, client.getGidList(ISS, "8000000002", EXP, VerifyClient.STATE_CURRENT, "", SESSION, AUDIT, gids));
        assertEquals(1, gids.getEntries().length);
        assertEquals("02", gids.getEntry(0).getGidVersion());
        assertEquals("list1", gids.getEntry(0).getUserID());
        assertEquals("8000000002", gids.getEntry(0).getCardNumber());

        VerifyClient.PwdList passwords = new VerifyClient.PwdList();
        assertEquals(0, client.lockPassword(ISS, OP, ISS, "list1", SESSION, AUDIT));
        // The password list shows the lock placed just before.
        assertEquals(0, client.getPasswordList(ISS, "list1", SESSION, AUDIT, passwords));
        assertEquals(1, passwords.getEntries().length);
        assertTrue(passwords.getEntry(0).isLocked());

        // On a refusal the list passed in is emptied, so a reused list never shows old entries.
        assertEquals(18, client.getCardList(ISS, "ghost", "", SESSION, AUDIT, cards));
        assertEquals(0, cards.getEntries().length);
    }

    @Test
    public void j9ReadDetails() throws Exception
    {
        assertEquals(0, client.createUser(ISS, OP, "", ISS, "info1", "Info user", true, SESSION, AUDIT));
        assertEquals(0, card("info1", "9000000001", "01", false));
        assertEquals(0, card("info1", "9000000002", "02", false));
        // Both the first card and the password are locked, so the info calls below can read lock
        // states and counters.
        assertEquals(0, client.lockCard(ISS, OP, ISS, "9000000001", EXP, SESSION, AUDIT));
        assertEquals(0, client.lockPassword(ISS, OP, ISS, "info1", SESSION, AUDIT));

        VerifyClient.UserInfo user = new VerifyClient.UserInfo();
        assertEquals(0, client.getUserInfo(ISS, "info1", 0, "", SESSION, AUDIT, user));
        assertEquals("Info user", user.getDescription());
        assertTrue(user.isActive());
        assertEquals(OP, user.getUserCreatedBy());
        // 19 characters, the same length as the date-time strings that j10 passes as its range.
        assertEquals(19, user.getDateOfCreation().length());

        VerifyClient.CardInfo card = new VerifyClient.CardInfo();
        assertEquals(0, client.getCardInfo(ISS, "9000000001", EXP, 0, "", SESSION, AUDIT, card));
        assertEquals("info1", card.getUserID());
        assertEquals("SUB", card.getSubIssuer());
        assertEquals("Card 9000000001", card.getDescription());
        assertTrue(card.isLocked());
        // One lock so far, and lastLockedBy names the operator who placed it.
        assertEquals(1, card.getLocks());
        assertEquals(OP, card.getLastLockedBy());

        VerifyClient.GidInfo gid = new VerifyClient.GidInfo();
        // GidInfo is looked up by user and gid version, not by card.
        assertEquals(0, client.getGidInfo(ISS, "info1", "02", 0, "", SESSION, AUDIT, gid));
        assertEquals("110", gid.getGidType());
        assertEquals("9000000002", gid.getCardNumber());
        assertEquals(EXP, gid.getDateOfExpiration());

        VerifyClient.PwdInfo pwd = new VerifyClient.PwdInfo();
        assertEquals(0, client.getPasswordInfo(ISS, "info1", 0, "", SESSION, AUDIT, pwd));
        assertTrue(pwd.isLocked());

        VerifyClient.AllUserInfo all = new VerifyClient.AllUserInfo();
        // getAllUserInfo nests everything: the cards in creation order, each with its own gids,
        // plus the passwords; the lists are raw, so their entries need casts.
        assertEquals(0, client.getAllUserInfo(ISS, "info1", 0, "", 0, SESSION, AUDIT, all));
        assertEquals("info1", all.getUserInfo().getUserID());
        assertEquals("Info user", all.getUserInfo().getDescription());
        assertEquals(2, all.getCards().size());
        VerifyClient.AllCardInfo second = (VerifyClient.AllCardInfo) all.getCards().get(1);
        assertEquals("9000000002", second.getCardInfo().getCardNumber());
        assertEquals("Card 9000000002", second.getCardInfo().getDescription());
        assertEquals(1, second.getGids().size());
        assertEquals("02", ((VerifyClient.GidInfo) second.getGids().get(0)).getGidVersion());
        assertEquals("110", ((VerifyClient.GidInfo) second.getGids().get(0)).getGidType());
        assertEquals(1, all.getPasswords().size());
        assertTrue(((VerifyClient.PwdInfo) all.getPasswords().get(0)).isLocked());

        // The same CardInfo object is reused for an unknown card, which gives 14.
        assertEquals(14, client.getCardInfo(ISS, "9999999999", EXP, 0, "", SESSION, AUDIT, card));
    }

    @Test
    public void j10ReadUserHistory() throws Exception
    {
        user("hist1");
        user("hist2");
        // The four actions on hist1 are createUser inside user(), verifyPassword, lockPassword and
        // the refused verifyPassword, and their method letters below come out in that order.
        assertEquals(0, client.verifyPassword(ISS, "hist1", "12345678", SESSION, AUDIT));
        assertEquals(0, client.lockPassword(ISS, OP, ISS, "hist1", SESSION, AUDIT));
        assertEquals(19, client.verifyPassword(ISS, "hist1", "12345678", SESSION, AUDIT));

        VerifyClient.HistoryList history = new VerifyClient.HistoryList();
        assertEquals(0, client.getUserHistory(ISS, "hist1", "2000-01-01 00:00:00", "2099-12-31 23:59:59", SESSION,
                AUDIT, history));
        StringBuilder methods = new StringBuilder();
        for (VerifyClient.HistoryEntry entry : history.getEntries())
        {
            methods.append(entry.getMethod());
            assertEquals("hist1", entry.getUser());
        }
        assertEquals("aASA", methods.toString());
        // The last entry keeps the refused call's code, and the lock entry names the operator who
        // placed the lock.
        assertEquals(19, history.getEntry(3).getReturnCode());
        assertEquals(OP, history.getEntry(2).getOperator());
        assertEquals("CreateUser", VerifyClient.methodToText(history.getEntry(0).getMethod()));
        assertEquals("LockPassword", VerifyClient.methodToText(history.getEntry(2).getMethod()));
        // A letter the mapping does not know gives a fixed text instead of an exception.
        assertEquals("Unknown method", VerifyClient.methodToText('z'));

        // A range that ends before hist2 existed returns no entries with code 0, so an empty
        // history is not an error.
        assertEquals(0, client.getUserHistory(ISS, "hist2", "2000-01-01 00:00:00", "2000-12-31 23:59:59", SESSION,
                AUDIT, history));
        assertEquals(0, history.getEntries().length);
        // An unknown user gives 18 instead of an empty list.
        assertEquals(18, client.getUserHistory(ISS, "ghost", "2000-01-01 00:00:00", "2099-12-31 23:59:59", SESSION,
                AUDIT, history));
    }

    @Test
    public void j11ListIssuers() throws Exception
    {
        // The fourth argument puts the new user under issuer SHOP while the operator stays under
        // BANK, so the issuer list must contain both.
        assertEquals(0, client.createUser(ISS, OP, "", "SHOP", "shopper", "Shop user", true, SESSION, AUDIT));
        ArrayList issuers = new ArrayList();
        assertEquals(0, client.getIssuerList(ISS, SESSION, AUDIT, issuers));
        Set<String> names = new HashSet<String>();
        for (Object entry : issuers)
        {
            names.add(((VerifyClient.IssuerEntry) entry).getName());
        }
        assertTrue(names.toString(), names.contains(ISS) && names.contains("SHOP"));
        // Equal sizes mean that no issuer name appears twice.
        assertEquals(names.size(), issuers.size());
        try
        {
            // A quote in the issuer is rejected on the client with FilterException.
            client.getIssuerList("BANK'", SESSION, AUDIT, issuers);
            fail("an issuer with a quote was sent");
        } catch (FilterException expected)
        {
        }
    }

    @Test
    public void j12ExplainReturnCodes() throws Exception
    {
        // The explanation is looked up from the code alone, so it works for any value a call
        // returns.
        int unknown = client.verifyPassword(ISS, "ghost", "12345678", SESSION, AUDIT);
        assertEquals("Unknown user", VerifyClient.getReturncodeExplanation(unknown));
        assertFalse(VerifyClient.successful(unknown));
        int ok = client.testServer(SESSION, AUDIT);
        assertEquals("Success", VerifyClient.getReturncodeExplanation(ok));
        assertTrue(VerifyClient.successful(ok));
        // successful draws the line between 9 and 10, and a negative code is not a success.
        assertTrue(VerifyClient.successful(9));
        assertFalse(VerifyClient.successful(10));
        assertFalse(VerifyClient.successful(-1));
        // A code with no text of its own gets a fixed fallback.
        assertEquals("Unknown return code", VerifyClient.getReturncodeExplanation(2));
    }

    @Test
    public void j13InspectLastRequestAndReply() throws Exception
    {
        userWithCard("insp1", "1300000001");
        String audit = "FEDCBA9876543210FEDCBA9876543210FEDCBA98";
        // Uses its own session and audit IDs, so the request and the reply can be checked for
        // them.
        assertEquals(0, client.getSequenceNumber(ISS, "insp1", "01", "000042", audit));
        String sent = new String(client.getSendMessage(), "ISO-8859-1");
        // The first four characters give the length of the whole request in decimal.
        assertEquals(sent.length(), Integer.parseInt(sent.substring(0, 4)));
        // This call's request carries F at offset 15, and the session ID follows at offsets 21 to
        // 26.
        assertEquals('F', sent.charAt(15));
        assertEquals("000042", sent.substring(21, 27));

        tlvrecv reply = client.getReceivedMessage();
        assertEquals(0, reply.getReturnCode());
        assertEquals(2, reply.getProtocolVersion());
        // The reply echoes the session and audit IDs of the request.
        assertEquals("000042", reply.getSessionID());
        assertEquals(audit, reply.getAuditID());
        assertEquals(1, reply.getNrReturnParameters());
        // An unnamed return parameter is keyed in the map as Unnamed_ followed by its index.
        assertEquals("0010", reply.getReturnParameterMap().get("Unnamed_0"));
        // The raw reply uses the same four-digit length prefix as the request.
        assertEquals(reply.getRawMsg().length, Integer.parseInt(new String(reply.getRawMsg(), 0, 4, "ISO-8859-1")));

        // A tlvrecv built directly keys named parameters by name and unnamed ones by position,
        // here Unnamed_1, and it has no raw message.
        tlvrecv built = new tlvrecv("000", "000042", audit, "01", 0, 2, "SERVER", new ReturnParameter[] {
            new ReturnParameter(2, "otp", "123456".getBytes("ISO-8859-1")),
            new ReturnParameter(1, null, "7".getBytes("ISO-8859-1")) });
        assertEquals(2, built.getNrReturnParameters());
        assertEquals("123456", built.getReturnParameterMap().get("otp"));
        assertEquals("7", built.getReturnParameterMap().get("Unnamed_1"));
        assertNull(built.getRawMsg());

        // A rejected call sends nothing and leaves the last exchange in place.
        try
        {
            client.verifyCode(ISS, "insp1", "", SESSION, AUDIT);
            fail("an empty code was sent");
        } catch (FilterException expected)
        {
        }
        assertSame(reply, client.getReceivedMessage());
        assertEquals(sent, new String(client.getSendMessage(), "ISO-8859-1"));
    }
}
