/*
 * Checks DynamicSignature's challenge templating and its signing digest, using one instance whose
 * templateChallenge works modulo 47 and whose single element type left-pads values of tag 0x9f02
 * to 12 digits. The digest test rebuilds the expected SHA-1 input byte by byte and compares hex
 * strings.
 */
package se.lantador.ecode.ip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

import org.junit.Test;

public class DynamicSignatureTest
{
    private final DynamicSignature ds = new DynamicSignature(47, new DynamicSignature.ElementType[] {
        new DynamicSignature.ElementType(0x9f02, 12) });

    @Test
    public void challengeCarriesTemplateAndVerhoeffCheckDigit()
    {
        // 12345 mod 47 is 31; template 5 replaces it with 10, giving 12324 and check digit 0.
        String templated = ds.templateChallenge(5, 6, "12345");
        assertEquals("123240", templated);
        // The length 6 covers five challenge digits plus the check digit, so substring(0, 5) drops
        // the check digit before the remainder is taken.
        assertEquals(10, Integer.parseInt(templated.substring(0, 5)) % 47);

        // 123 mod 47 is 29, odd, so it stays; it is padded to four digits and "0123" checks to 6.
        assertEquals("01236", ds.templateChallenge(DynamicSignature.NO_TEMPLATE, 5, "123"));
        // An even remainder is made odd: 1001 mod 47 is 14, sent as 15.
        assertEquals(15, Integer.parseInt(ds.templateChallenge(DynamicSignature.NO_TEMPLATE, 5, "1001").substring(0, 4)) % 47);

        // For the three-digit input, a length of 9 or of 0 gives null instead of a challenge.
        assertNull(ds.templateChallenge(DynamicSignature.NO_TEMPLATE, 9, "123"));
        assertNull(ds.templateChallenge(DynamicSignature.NO_TEMPLATE, 0, "123"));
    }

    @Test
    public void signingDigestHashesTlvsWithPaddedElements() throws Exception
    {
        String digest = ds.signingDigest("SIGN", "01236", new DynamicSignature.SigningElement[] {
            new DynamicSignature.SigningElement(0x9f02, "42"),
            new DynamicSignature.SigningElement(0x5a, "7") });

        // Each element is written as its tag bytes, one length byte, then the value in ISO-8859-1:
        // "SIGN" under 0xe3, the challenge under 0x9f37, "42" padded to the 12 digits declared for
        // 0x9f02, and "7" under 0x5a unpadded, since only 0x9f02 is declared above.
        ByteArrayOutputStream tlv = new ByteArrayOutputStream();
        tlv.write(new byte[] { (byte) 0xe3, 4 });
        tlv.write("SIGN".getBytes("ISO-8859-1"));
        tlv.write(new byte[] { (byte) 0x9f, 0x37, 5 });
        tlv.write("01236".getBytes("ISO-8859-1"));
        tlv.write(new byte[] { (byte) 0x9f, 0x02, 12 });
        tlv.write("000000000042".getBytes("ISO-8859-1"));
        tlv.write(new byte[] { 0x5a, 1, '7' });
        StringBuilder expected = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(tlv.toByteArray()))
        {
            // The digest is compared as upper-case hex, two digits per byte.
            expected.append(String.format("%02X", b & 0xff));
        }
        assertEquals(expected.toString(), digest);
    }
}
