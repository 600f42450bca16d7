/*
 * Checks an RSA signature over a byte array against the public key in an X.509 certificate.
 * verifyWithCert validates its arguments and turns text-form key and signature into bytes:
 * checkPEM strips the whitespace and MarkManager Base64-decodes the result. It then maps a numeric
 * algorithm id to a JCA signature name and calls verify, which reads the key through getPublickey.
 * The result is 0 for a valid signature and 1 otherwise.
 */
package mm.purchasesdk.fingerprint;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class CheckCert {
    /**
     * Null arguments and unknown alg ids raise CrypException, and a failed Base64 decode surfaces
     * as the plain Exception from MarkManager.base64decode. Any failure inside verify instead
     * becomes a return of 1.
     */
    public static int verifyWithCert(int alg, byte[] key, byte[] data, byte[] sign) throws Exception {
        if(key == null) {
            throw new CrypException(-2147483641,
                    "Verify failed! Key cann't be null!");
        }
        else if(data == null) {
            throw new CrypException(-2147483641,
                    "Verify failed! The data to be signed cann't be null!");
        }
        else if(sign == null) {
            throw new CrypException(-2147483641,
                    "Verify failed! The signed data cann't be null!");
        }

        // Decoding happens only when every byte is in the Base64 text set; binary input makes
        // checkPEM return null, so it is used unchanged.
        byte[] decodeKey = checkPEM(key);
        if(decodeKey != null)
        {
            key = MarkManager.base64decode(new String(decodeKey));
        }

        byte[] decodeSign = checkPEM(sign);
        if(decodeSign != null)
        {
            sign = MarkManager.base64decode(new String(decodeSign));
        }

        String algname=null;
        // Only ids 257, 258 and 259 are accepted, selecting MD2, MD5 and SHA-1 with RSA.
        if(alg == 257)
            algname = "MD2WITHRSA";
        else if (alg == 258)
            algname = "MD5WITHRSA";
        else if (alg == 259)
            algname = "SHA1WITHRSA";
        else
            throw new CrypException(-2147483643, "Don't Support Your Algorithms");
        return verify(algname, key, data, sign);
    }

    public static int verify(String algname, byte[] keystr, byte[] datain, byte[] sign) {
        try{
            PublicKey pubkey = getPublickey(keystr);
            Signature signet = Signature.getInstance(algname);
            signet.initVerify(pubkey);
            signet.update(datain);
            if(signet.verify(sign))
                return 0;
        }
        catch (Throwable t)  {
        }
        // Reached both on a false verify and on any throwable, such as an unparsable certificate
        // or an unknown algorithm name, so callers cannot tell these cases apart.
        return 1;
    }

    public static byte[] checkPEM(byte[] input)
    {
        final String Base64="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789/+= \r\n-";

        for(int i=0; i<input.length; i++)
        {
            // indexOf receives the byte widened to an int, so any negative (non-ASCII) byte also
            // counts as absent and yields null.
            if(Base64.indexOf(input[i]) == -1)
                return null;
        }

        StringBuffer strInput = new StringBuffer(input.length);
        String buf = new String(input);
        for(int i=0;i<buf.length(); i++)
        {
            // Only space, CR and LF are dropped, while dashes stay; for example "ab c\r\nd=="
            // becomes "abcd==".
            if(buf.charAt(i)==' '||buf.charAt(i)=='\r'||buf.charAt(i)=='\n')
                continue;
            strInput.append(buf.charAt(i));
        }

        return strInput.toString().getBytes();
    }

    /**
     * certdata must be an encoded X.509 certificate rather than a bare key; parse errors surface
     * as CertificateException.
     */
    private static PublicKey getPublickey(byte[] certdata)
                                        throws CertificateException
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(certdata);
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        X509Certificate cert = (X509Certificate)cf.generateCertificate(bais);
        return cert.getPublicKey();
    }
}
