/*
 * A stand-in for the VerifyServer authentication service, not a rebuild of it. It speaks the
 * request and reply format that VerifyClient writes and reads, over TLS on 127.0.0.1, and keeps
 * users, cards and their history in memory so that every client call can run end to end. It
 * holds no token secrets: it checks no password, code, signature or hash.
 *
 * Start: java stubs/se/lantador/stub/StandInVerifyServer.java [port [keystore [passphrase]]]
 */
package se.lantador.stub;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public class StandInVerifyServer
{
    /** Letters of the calls that verify or retrieve for a user named in blocks 1 and 2. */
    private static final String USER_CALLS = "ABCDEIJoeuFgijy";
    /** Operator calls whose block 3 is the operator's OTP; the user part starts after the next ID type. */
    private static final String OTP_OPERATOR_CALLS = "QUfPKYZahvcw";
    private static final String OPERATOR_CALLS = "TSRdLGb";
    private static final String KNOWN_CALLS = USER_CALLS + OTP_OPERATOR_CALLS + OPERATOR_CALLS + "HMOklmnpqrstxN";

    private static final int UNKNOWN_CARD = 14, GENID_LOCKED = 15, UNKNOWN_USER = 18, USER_LOCKED = 19;

    static class User
    {
        String issuer, id, description = "", lastActivation = "", lastActivatedBy = "";
        String lastDeactivation = "", lastDeactivatedBy = "", created = "", createdBy = "";
        boolean active, passwordLocked;
        final List<String> history = new ArrayList<String>();
    }

    static class Card
    {
        String number, expireDate, owner = "", subIssuer = "", description = "";
        String lastLock = "", lastLockedBy = "", lastUnlock = "", lastUnlockedBy = "";
        String created = "", createdBy = "", associated = "", associatedBy = "", activated = "", activatedBy = "";
        boolean locked, future;
        int locks, unlocks;
        String gidVersion, gidType;
        boolean gidLocked;
        int sequence;
    }

    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Card> cards = new LinkedHashMap<String, Card>();
    private final SSLServerSocket serverSocket;
    private final Set<Socket> connections = Collections.synchronizedSet(new HashSet<Socket>());

    public StandInVerifyServer(int port, String keyStorePath, char[] passPhrase) throws Exception
    {
        KeyStore ks = KeyStore.getInstance("JKS");
        InputStream in = new FileInputStream(keyStorePath);
        try
        {
            ks.load(in, passPhrase);
        } finally
        {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, passPhrase);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        serverSocket = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(port, 50,
                InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::acceptLoop, "stand-in-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort()
    {
        return serverSocket.getLocalPort();
    }

    /** Stops listening and closes the connections that are still open. */
    public void close() throws IOException
    {
        serverSocket.close();
        synchronized (connections)
        {
            for (Socket socket : connections)
                socket.close();
        }
    }

    private void acceptLoop()
    {
        while (!serverSocket.isClosed())
        {
            try
            {
                Socket socket = serverSocket.accept();
                connections.add(socket);
                Thread t = new Thread(() -> serve(socket), "stand-in-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException closed)
            {
                return;
            }
        }
    }

    /** Answers requests one after another until the client closes the connection. */
    private void serve(Socket socket)
    {
        try
        {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true)
            {
                byte[] len = new byte[4];
                in.readFully(len);
                byte[] request;
                try
                {
                    int total = Integer.parseInt(new String(len, StandardCharsets.ISO_8859_1));
                    request = new byte[total];
                    System.arraycopy(len, 0, request, 0, 4);
                    in.readFully(request, 4, total - 4);
                } catch (RuntimeException badLength)
                {
                    out.write(reply('?', "000000", zeros(40), 80, new ArrayList<String>()));
                    return;
                }
                out.write(handle(request));
                out.flush();
            }
        } catch (IOException closedOrFailed)
        {
        } finally
        {
            connections.remove(socket);
            try
            {
                socket.close();
            } catch (IOException ignored)
            {
            }
        }
    }

    private byte[] handle(byte[] request)
    {
        String msg = new String(request, StandardCharsets.ISO_8859_1);
        char method = msg.length() > 15 ? msg.charAt(15) : '?';
        String sessionID = msg.length() >= 27 ? msg.substring(21, 27) : "000000";
        String auditID = msg.length() >= 72 ? msg.substring(32, 72) : zeros(40);
        List<String> blocks = new ArrayList<String>();
        List<String> params = new ArrayList<String>();
        int rc;
        try
        {
            if (msg.length() < 100 || !msg.startsWith("02", 4))
                throw new IllegalArgumentException("bad header");
            int count = Integer.parseInt(msg.substring(98, 100));
            int ofs = 100;
            for (int i = 0; i < count; i++)
            {
                if (msg.charAt(ofs) != '1')
                    throw new IllegalArgumentException("bad block");
                int n = Integer.parseInt(msg.substring(ofs + 1, ofs + 5));
                blocks.add(msg.substring(ofs + 5, ofs + 5 + n));
                ofs += 5 + n;
            }
            if (ofs != msg.length())
                throw new IllegalArgumentException("trailing bytes");
            synchronized (this)
            {
                rc = answer(method, blocks, params);
            }
        } catch (RuntimeException unparsable)
        {
            rc = 80;
            params.clear();
        }
        return reply(method, sessionID, auditID, rc, params);
    }

    /** Computes the return code and fills params; records the request in the named user's history. */
    private int answer(char m, List<String> b, List<String> params)
    {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        int userStart = OTP_OPERATOR_CALLS.indexOf(m) >= 0 ? 5 : OPERATOR_CALLS.indexOf(m) >= 0 ? 4 : 1;
        String operator = userStart > 1 ? b.get(2) : "";
        String issuer = m == 'H' || m == 'M' || m == 'O' ? "" : b.get(userStart);
        if (KNOWN_CALLS.indexOf(m) < 0)
            throw new IllegalArgumentException("unknown method " + m);
        // Every call but these names a user right after the issuer; these name a card or no one.
        String userID = "HMOmqbGcw".indexOf(m) >= 0 ? "" : b.get(userStart + 1);
        User user = users.get(issuer + "/" + userID);
        int rc = compute(m, b, params, now, operator, issuer, userID, user);
        user = users.get(issuer + "/" + userID);
        if (user != null)
            user.history.add(now + m + String.format("%02d", rc) + pad(operator, 24) + "  " + pad(userID, 24) + "  "
                    + pad("", 40));
        return rc;
    }

    private int compute(char m, List<String> b, List<String> params, String now, String operator, String issuer,
            String userID, User user)
    {
        switch (m)
        {
            case 'H':
                return 0;
            case 'O':
                return users.containsKey(b.get(1) + "/" + b.get(2)) ? 0 : UNKNOWN_USER;
            case 'M':
                Set<String> issuers = new LinkedHashSet<String>();
                for (User u : users.values())
                    issuers.add(u.issuer);
                if (!issuers.isEmpty())
                {
                    StringBuilder list = new StringBuilder().append(issuers.size());
                    for (String name : issuers)
                        list.append('|').append(name).append("||1|2|").append(USER_CALLS);
                    params.add(list.toString());
                }
                return 0;
            case 'a':
                if (user != null)
                    return 62;
                addUser(issuer, userID, b.get(7), b.get(8).equals("1"), now, operator);
                return 0;
            case 'h':
            case 'v':
                boolean enrol = m == 'v';
                String owner = b.get(6);
                int c = enrol ? 8 : 7;
                if (cards.containsKey(issuer + "/" + b.get(c)))
                    return 62;
                if (user == null && owner.length() > 0)
                {
                    if (!enrol)
                        return UNKNOWN_USER;
                    addUser(issuer, owner, b.get(7), true, now, operator);
                }
                Card card = new Card();
                card.number = b.get(c);
                card.expireDate = b.get(c + 1);
                card.gidVersion = b.get(c + 3);
                card.gidType = b.get(c + 4);
                card.sequence = b.get(c + 6).length() == 0 ? 0 : (int) (Long.parseLong(b.get(c + 6), 16) & 0xffff);
                card.subIssuer = b.get(enrol ? 16 : 17);
                card.description = b.get(enrol ? 17 : 18);
                card.future = !enrol && b.get(19).equals("1");
                card.created = now;
                card.createdBy = operator;
                if (owner.length() > 0)
                {
                    card.owner = owner;
                    card.associated = now;
                    card.associatedBy = operator;
                }
                cards.put(issuer + "/" + card.number, card);
                return 0;
        }

        // Calls that name a card by its number.
        if ("YbcmqGZNx".indexOf(m) >= 0 || (m == 'l' && userID.length() == 0))
        {
            int at = m == 'Y' || m == 'Z' ? 7 : m == 'c' ? 6 : m == 'b' || m == 'G' ? 5 : "Nxl".indexOf(m) >= 0 ? 3 : 2;
            if (userID.length() > 0 && user == null)
                return UNKNOWN_USER;
            String number = b.get(at);
            if (number.length() == 0 && m == 'x')
                return 0;
            Card card = number.length() == 0 && m == 'N' ? firstCard(user) : cards.get(issuer + "/" + number);
            if (card == null)
                return UNKNOWN_CARD;
            switch (m)
            {
                case 'Y':
                    card.owner = userID;
                    card.associated = now;
                    card.associatedBy = operator;
                    return 0;
                case 'Z':
                case 'N':
                    card.future = false;
                    card.activated = now;
                    card.activatedBy = m == 'N' ? userID : operator;
                    return 0;
                case 'b':
                case 'G':
                    card.locked = true;
                    card.locks++;
                    card.lastLock = now;
                    card.lastLockedBy = operator;
                    return 0;
                case 'c':
                    card.locked = false;
                    card.unlocks++;
                    card.lastUnlock = now;
                    card.lastUnlockedBy = operator;
                    return 0;
                case 'm':
                    params.add(pad(card.gidVersion, 2) + pad(card.gidType, 3) + pad(card.owner, 24) + pad(card.number, 24)
                            + pad(card.expireDate, 8) + "00000" + flag(card.gidLocked) + "00" + pad("", 19));
                    return 0;
                case 'l':
                    params.add(cardRecord(card));
                    return 0;
                case 'q':
                    params.add(card.owner);
                    addCardInfo(card, params);
                    return 0;
                default:
                    return 0;
            }
        }

        if (m == 'w')
        {
            Card card = cards.get(issuer + "/" + b.get(6));
            if (card == null)
                return UNKNOWN_CARD;
            user = users.get(issuer + "/" + card.owner);
            if (user == null)
                return UNKNOWN_USER;
        } else if (m == 'J' || m == 'o')
        {
            if (userID.length() == 0 && b.get(3).length() > 0)
            {
                Card card = cards.get(issuer + "/" + b.get(3));
                if (card == null)
                    return UNKNOWN_CARD;
                user = users.get(issuer + "/" + card.owner);
            }
        }
        if (user == null)
            return UNKNOWN_USER;

        if (USER_CALLS.indexOf(m) >= 0 || m == 'w')
        {
            if (!user.active)
                return 10;
            if (m == 'A' && user.passwordLocked)
                return USER_LOCKED;
            for (Card card : cardsOf(user))
                if (card.locked || card.gidLocked)
                    return GENID_LOCKED;
            if (m == 'F' || m == 'g')
            {
                Card card = generator(user, b.get(3));
                if (card == null)
                    return UNKNOWN_CARD;
                if (m == 'F')
                    params.add(String.format("%04X", card.sequence));
                else
                {
                    StringBuilder coords = new StringBuilder();
                    for (int i = 0; i < Integer.parseInt(b.get(4)); i++)
                        coords.append(String.format("%02d", (card.sequence * 31 + i * 17) % 100));
                    params.add(coords.toString());
                }
                card.sequence = (card.sequence + 1) & 0xffff;
            }
            return 0;
        }

        switch (m)
        {
            case 'S':
            case 'R':
                user.passwordLocked = true;
                return 0;
            case 'P':
                user.passwordLocked = false;
                return 0;
            case 'd':
            case 'L':
                setActive(user, false, now, operator);
                return 0;
            case 'K':
                setActive(user, true, now, operator);
                return 0;
            case 'T':
            case 'Q':
            case 'U':
            case 'f':
                for (Card card : cardsOf(user))
                    if (m != 'T' || b.get(6).length() == 0 || b.get(6).equals(card.gidVersion))
                        card.gidLocked = m == 'T';
                return 0;
            case 'k':
                for (Card card : cardsOf(user))
                    params.add(pad(card.number, 24) + pad(card.expireDate, 8) + pad(card.gidVersion, 2)
                            + pad(card.gidType, 3) + pad("", 19) + flag(card.gidLocked) + flag(card.locked)
                            + flag(expired(card)) + "00000" + "00" + "00000");
                return 0;
            case 'l':
                for (Card card : cardsOf(user))
                    params.add(cardRecord(card));
                return 0;
            case 'n':
                params.add("0" + flag(user.passwordLocked) + pad("", 19));
                return 0;
            case 'p':
                if (b.size() == 5)
                {
                    addUserInfo(user, params);
                    return 0;
                }
                List<String> all = new ArrayList<String>();
                all.add(user.id);
                addUserInfo(user, all);
                List<Card> owned = cardsOf(user);
                all.add(String.valueOf(owned.size()));
                for (Card card : owned)
                {
                    all.add(card.number);
                    all.add(card.expireDate);
                    addCardInfo(card, all);
                    all.add("1");
                    List<String> gid = new ArrayList<String>();
                    addGidInfo(card, gid);
                    all.add(card.gidVersion);
                    all.add(gid.get(0));
                    all.addAll(gid.subList(3, gid.size()));
                }
                all.add("1");
                addPasswordInfo(user, all);
                params.add(String.join("\t", all));
                return 0;
            case 'r':
                Card card = generator(user, b.get(3));
                if (card == null)
                    return UNKNOWN_CARD;
                addGidInfo(card, params);
                return 0;
            case 's':
                addPasswordInfo(user, params);
                return 0;
            case 't':
                for (String entry : user.history)
                {
                    String time = entry.substring(0, 19);
                    if ((b.get(3).length() == 0 || time.compareTo(b.get(3)) >= 0)
                            && (b.get(4).length() == 0 || time.compareTo(b.get(4)) <= 0))
                        params.add(entry);
                }
                return 0;
            default:
                return 0;
        }
    }

    private void addUser(String issuer, String id, String description, boolean active, String now, String operator)
    {
        User user = new User();
        user.issuer = issuer;
        user.id = id;
        user.description = description;
        user.created = now;
        user.createdBy = operator;
        setActive(user, active, now, operator);
        users.put(issuer + "/" + id, user);
    }

    private static void setActive(User user, boolean active, String now, String operator)
    {
        user.active = active;
        if (active)
        {
            user.lastActivation = now;
            user.lastActivatedBy = operator;
        } else
        {
            user.lastDeactivation = now;
            user.lastDeactivatedBy = operator;
        }
    }

    private List<Card> cardsOf(User user)
    {
        List<Card> owned = new ArrayList<Card>();
        for (Map.Entry<String, Card> e : cards.entrySet())
            if (e.getKey().startsWith(user.issuer + "/") && e.getValue().owner.equals(user.id))
                owned.add(e.getValue());
        return owned;
    }

    private Card firstCard(User user)
    {
        List<Card> owned = cardsOf(user);
        return owned.isEmpty() ? null : owned.get(0);
    }

    /** The user's card whose generator has this version, or the first one when the version is empty. */
    private Card generator(User user, String gidVersion)
    {
        for (Card card : cardsOf(user))
            if (gidVersion.length() == 0 || gidVersion.equals(card.gidVersion))
                return card;
        return null;
    }

    private static String cardRecord(Card card)
    {
        return (card.future ? "1" : "0") + pad(card.number, 24) + pad(card.expireDate, 8) + pad(card.owner, 24)
                + flag(card.locked) + flag(expired(card)) + pad("", 19);
    }

    private static boolean expired(Card card)
    {
        return card.expireDate.compareTo(new SimpleDateFormat("yyyyMMdd").format(new Date())) < 0;
    }

    private static void addUserInfo(User u, List<String> p)
    {
        Collections.addAll(p, u.description, "", u.active ? "1" : "0", "0", "", u.lastActivation, u.lastActivatedBy,
                u.lastDeactivation, u.lastDeactivatedBy, u.created, u.createdBy, "", "");
    }

    private static void addCardInfo(Card c, List<String> p)
    {
        Collections.addAll(p, c.subIssuer, c.description, flag(expired(c)), flag(c.locked), String.valueOf(c.locks),
                c.lastLock, c.lastLockedBy, String.valueOf(c.unlocks), c.lastUnlock, c.lastUnlockedBy, c.created,
                c.createdBy, c.associated, c.associatedBy, c.activated, c.activatedBy, "", "");
    }

    private static void addGidInfo(Card c, List<String> p)
    {
        Collections.addAll(p, c.gidType, c.number, c.expireDate, "", flag(c.gidLocked), "0", "0", "0", "", "0", "0",
                "0", "", "", "0", "", "", "0", "", "", "0", "", "", "");
    }

    private static void addPasswordInfo(User u, List<String> p)
    {
        Collections.addAll(p, flag(u.passwordLocked), "0", "0", "0", "", "", "0", "", "", "0", "", "", "", "");
    }

    private static String flag(boolean b)
    {
        return b ? "1" : "0";
    }

    private static String pad(String s, int width)
    {
        StringBuilder sb = new StringBuilder(s.length() > width ? s.substring(0, width) : s);
        while (sb.length() < width)
            sb.append(' ');
        return sb.toString();
    }

    private static String zeros(int n)
    {
        return String.format("%0" + n + "d", 0);
    }

    /** Builds the 100-byte reply header and one type 1 parameter per value, keeping within 9999 bytes and 99 parameters. */
    private static byte[] reply(char method, String sessionID, String auditID, int rc, List<String> params)
    {
        StringBuilder body = new StringBuilder();
        int count = 0;
        String additionalInfo = "00";
        for (String p : params)
        {
            if (count == 99 || 100 + body.length() + 5 + p.length() > 9999)
            {
                additionalInfo = "01";
                break;
            }
            body.append('1').append(String.format("%04d", p.length())).append(p);
            count++;
        }
        String header = String.format("%02d", rc) + "0001" + "2" + "0001" + method + "10006" + sessionID + "10040"
                + auditID + "10006" + "STUB01" + "10003" + "000" + "10002" + additionalInfo + String.format("%02d", count);
        String all = header + body;
        return (String.format("%04d", all.length() + 4) + all).getBytes(StandardCharsets.ISO_8859_1);
    }

    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7000;
        String keyStore = args.length > 1 ? args[1] : "stubs/verifyserver.jks";
        String pass = args.length > 2 ? args[2] : "verifystub";
        StandInVerifyServer server = new StandInVerifyServer(port, keyStore, pass.toCharArray());
        System.out.println("Stand-in VerifyServer listening on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
