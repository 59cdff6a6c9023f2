/*
 * Checks the wire format byte by byte: how tlvrecv parses hand-built replies, how tlvmsg lays out
 * a request header and enforces its digit limits, and which arguments VerifyClient refuses before
 * sending. CannedConnection replaces the network, so each VerifyClient call parses whatever array
 * the test last stored in its reply field. The helpers message, head and param assemble those
 * replies: a four-digit total length that counts itself, then the header, then typed parameter
 * blocks. The tests share no state, and each one builds its own connection and client.
 */
package se.lantador.ecode.ip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static se.lantador.StandIn.AUDIT;
import static se.lantador.StandIn.SESSION;

import java.util.ArrayList;

import org.junit.Test;

import se.lantador.BadResponseException;
import se.lantador.FilterException;
import se.lantador.MessageBuilderException;
import se.lantador.SSLServerConnection;

/**
 * The rules of the request and reply formats and of the argument checks that every call rests on.
 */
public class WireFormatTest
{
    /** Answers every request with a fixed reply, so that a test decides what the client parses. */
    static class CannedConnection extends SSLServerConnection
    {
        /**
         * Returned unchanged for every request. It is null until a test sets it, so it must be set
         * before any call that parses a reply.
         */
        byte[] reply;

        CannedConnection() throws FilterException
        {
            // These arguments only satisfy the SSLServerConnection constructor, and the overriding
            // sendAndReceive below never uses them.
            super("127.0.0.1", 7000, 1000, "unused.jks", "unused");
        }

        /**
         * Ignores the outgoing bytes, the receive buffer and the retry count, and hands back the
         * same array each time.
         */
        public synchronized byte[] sendAndReceive(byte[] sendMsg, byte[] rcvMsg, int nrRetries)
        {
            return reply;
        }
    }

    private static byte[] message(String afterLength) throws Exception
    {
        // The prefix counts its own four digits. If SESSION and AUDIT fill the 6 and 40 characters
        // that their 10006 and 10040 prefixes announce, head(...) is 96 characters long, and
        // message(head(...)) is exactly 100 bytes. ISO-8859-1 keeps one byte per character.
        return (String.format("%04d", afterLength.length() + 4) + afterLength).getBytes("ISO-8859-1");
    }

    private static String head(char version, int count)
    {
        // After the two-digit return code 00, each header value except the version character, the
        // method letter and the fixed 0001 fields is written as type 1, a four-digit length and
        // the value. The header ends with the two-digit parameter count.
        return "00" + "0001" + version + "0001" + "M" + "10006" + SESSION + "10040" + AUDIT + "10006" + "SERVER"
                + "10003" + "000" + "10002" + "00" + String.format("%02d", count);
    }

    private static String param(String value)
    {
        // A type 1 block: the tag digit 1, a four-digit length, then the value, so param("abc") is
        // 10003abc.
        return "1" + String.format("%04d", value.length()) + value;
    }

    /**
     * Passes only on BadResponseException. If the constructor accepts the reply, fail ends the
     * test, and any other exception also fails it.
     */
    private static void rejected(byte[] reply)
    {
        try
        {
            new tlvrecv(reply);
            fail("accepted " + new String(reply));
        } catch (BadResponseException expected)
        {
        }
    }

    @Test
    public void tlvrecvParsesBothParameterTypesAndRejectsMalformedReplies() throws Exception
    {
        // The second parameter is type 2: a four-digit name length, the name, a four-digit value
        // length, then the value.
        byte[] ok = message(head('2', 2) + param("abc") + "2" + "0004" + "name" + "0002" + "xy");
        tlvrecv reply = new tlvrecv(ok);
        assertEquals(2, reply.getNrReturnParameters());
        // A type 1 value has no name, so the test expects it to be keyed as Unnamed_ followed by
        // its index.
        assertEquals("abc", reply.getReturnParameterMap().get("Unnamed_0"));
        assertEquals("xy", reply.getReturnParameterMap().get("name"));
        assertEquals(2, reply.getReturnParameters()[1].getTag());

        // The declared length still says ok.length, so one extra zero byte leaves the buffer
        // longer than the message claims.
        byte[] longer = new byte[ok.length + 1];
        System.arraycopy(ok, 0, longer, 0, ok.length);
        rejected(longer);
        // A header cut to 60 characters, with the prefix recomputed to match the short message.
        rejected(message(head('2', 0).substring(0, 60)));
        // Format version 3 in place of 2.
        rejected(message(head('3', 0)));
        // Parameter tag 3, which is neither of the two known types.
        rejected(message(head('2', 1) + "3" + "0001" + "x"));
        // The count promises two parameters, but only one follows.
        rejected(message(head('2', 2) + param("abc")));
        // The count is zero, but a parameter follows anyway.
        rejected(message(head('2', 0) + param("abc")));
        // The length field claims 9 characters, but only 3 follow.
        rejected(message(head('2', 1) + "1" + "0009" + "abc"));
        // The type 2 name length of 9 runs past the end of the message.
        rejected(message(head('2', 1) + "2" + "0009" + "ab" + "0001" + "x"));
    }

    @Test
    public void tlvmsgLaysOutHeaderAndEnforcesDigitLimits() throws Exception
    {
        tlvmsg msg = new tlvmsg(1000);
        msg.addParameterBlockString("AB");
        msg.addParameterBlock(null);
        msg.buildMessageHeader('B', "123456", AUDIT, "VCJ313");
        // The 108 characters after the prefix plus its own four give 0112. The null block still
        // counts toward the block count 02 and is expected as the empty block 10000.
        assertEquals("0112" + "02" + "0001" + "0" + "0001" + "B" + "10006" + "123456" + "10040" + AUDIT + "10006"
                + "VCJ313" + "10010" + "0000000000" + "02" + "10002AB" + "10000", new String(msg.getMessage(), "ISO-8859-1"));

        try
        {
            // 10000 bytes need a five-digit block length, one digit more than the field holds.
            new tlvmsg(20000).addParameterBlock(new byte[10000]);
            fail("a block length of five digits was accepted");
        } catch (MessageBuilderException expected)
        {
        }
        tlvmsg tooLong = new tlvmsg(20000);
        // The block itself fits, but 100 header bytes plus 5 block-prefix bytes plus 9999 data
        // bytes make 10104, which does not fit the four-digit message length.
        tooLong.addParameterBlock(new byte[9999]);
        try
        {
            tooLong.buildMessageHeader('B', "123456", AUDIT, "VCJ313");
            fail("a message length of five digits was accepted");
        } catch (MessageBuilderException expected)
        {
        }
        tlvmsg tooMany = new tlvmsg(1000);
        // One hundred empty blocks exceed the two-digit count, which can hold at most 99.
        for (int i = 0; i < 100; i++)
        {
            tooMany.addParameterBlock(null);
        }
        try
        {
            tooMany.buildMessageHeader('B', "123456", AUDIT, "VCJ313");
            fail("100 blocks were accepted");
        } catch (MessageBuilderException expected)
        {
        }
    }

    @Test
    public void builderRejectsConflictingArgumentsBeforeSending() throws Exception
    {
        CannedConnection canned = new CannedConnection();
        // A reply with code 00 and no parameters, so any request that does get sent parses
        // cleanly.
        canned.reply = message(head('2', 0));
        VerifyClient client = new VerifyClient(canned, 1);
        // The test expects FilterException for a five-digit second code, a five-digit third code,
        // and all three codes empty.
        String[][] superVerifyOtps = { { "123456", "12345", "" }, { "123456", "654321", "12345" }, { "", "", "" } };
        for (String[] otps : superVerifyOtps)
        {
            try
            {
                client.superVerifyCode("BANK", "user1", otps[0], otps[1], otps[2], SESSION, AUDIT);
                fail("sent " + String.join(",", otps));
            } catch (FilterException expected)
            {
            }
        }
        // Key combinations that the test expects getCardList to refuse.
        String[][] cardListKeys = { { "user1", "1234" }, { "a", "" }, { "user1", "7" } };
        for (String[] keys : cardListKeys)
        {
            try
            {
                client.getCardList("BANK", keys[0], keys[1], SESSION, AUDIT, new VerifyClient.CardList());
                fail("sent " + keys[0] + "/" + keys[1]);
            } catch (FilterException expected)
            {
            }
        }
        // Still null, so none of the refused calls built a request.
        assertNull(client.getSendMessage());

        // The third code is sent only when it is given.
        client.superVerifyCode("BANK", "user1", "123456", "654321", "", SESSION, AUDIT);
        // Offset 98 is the two-digit block count, which follows the four length digits and 94
        // header characters.
        assertEquals("05", new String(client.getSendMessage(), 98, 2, "ISO-8859-1"));
        client.superVerifyCode("BANK", "user1", "123456", "654321", "111111", SESSION, AUDIT);
        assertEquals("06", new String(client.getSendMessage(), 98, 2, "ISO-8859-1"));
        client.getCardList("BANK", "", "7", SESSION, AUDIT, new VerifyClient.CardList());
        assertEquals("04", new String(client.getSendMessage(), 98, 2, "ISO-8859-1"));
    }

    @Test
    public void issuerListTakesPipeOrTabAndRejectsOtherSeparatorsAndLeftovers() throws Exception
    {
        CannedConnection canned = new CannedConnection();
        VerifyClient client = new VerifyClient(canned, 1);

        // The entry count comes first, then five fields per issuer: name, description,
        // operator-verification flag, gid verification length and allowed methods. The test
        // expects a trailing pipe to be tolerated and empty fields to stay empty.
        canned.reply = message(head('2', 1) + param("2|BANK|Bank|1|2|AB|SHOP||0|4|"));
        ArrayList issuers = new ArrayList();
        assertEquals(0, client.getIssuerList("BANK", SESSION, AUDIT, issuers));
        assertEquals(2, issuers.size());
        VerifyClient.IssuerEntry bank = (VerifyClient.IssuerEntry) issuers.get(0);
        VerifyClient.IssuerEntry shop = (VerifyClient.IssuerEntry) issuers.get(1);
        assertEquals("Bank", bank.getDescription());
        assertTrue(bank.isOperatorVerification());
        assertEquals(2, bank.getGidVerLength());
        assertEquals("AB", bank.getAllowedMethods());
        assertEquals("SHOP", shop.getName());
        assertEquals("", shop.getDescription());
        assertFalse(shop.isOperatorVerification());
        assertEquals("", shop.getAllowedMethods());

        // The same layout with tabs, holding a single entry.
        canned.reply = message(head('2', 1) + param("1\tBANK\tBank\t0\t2\tAB"));
        issuers = new ArrayList();
        assertEquals(0, client.getIssuerList("BANK", SESSION, AUDIT, issuers));
        assertEquals("BANK", ((VerifyClient.IssuerEntry) issuers.get(0)).getName());

        // With no parameters at all, the list stays empty and the call still returns 0.
        canned.reply = message(head('2', 0));
        issuers = new ArrayList();
        assertEquals(0, client.getIssuerList("BANK", SESSION, AUDIT, issuers));
        assertEquals(0, issuers.size());

        // Semicolon separators, a bare count of 12 with no entries, and an extra field after the
        // only entry.
        for (String bad : new String[] { "1;BANK;Bank;0;2;AB", "12", "1|BANK|Bank|0|2|AB|extra" })
        {
            canned.reply = message(head('2', 1) + param(bad));
            try
            {
                client.getIssuerList("BANK", SESSION, AUDIT, new ArrayList());
                fail("accepted " + bad);
            } catch (BadResponseException expected)
            {
            }
        }
    }
}
