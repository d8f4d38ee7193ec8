/*
 * Holds the state of a server session: a fallback id, the latest nonce, the current session id and
 * its validity window. buildRequest creates a fresh random nonce, encrypts it with an embedded RSA
 * public key and wraps the ciphertext in a Request. updateSession stores the server's reply and
 * timestamps it. isExpired compares elapsed time against that window, and resolveToken picks its
 * string by whether a session id has been set.
 */
package com.tencent.turing;

import android.text.TextUtils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class SessionInfo
{
    /**
     * Returned by resolveToken until a non-empty session id is stored.
     */
    public String defaultSessionId = new String(SessionDefaults.defaultId());
    public String nonce = "";
    public String sessionId = "";
    public long updateTime = 0L;
    public long validDuration = 0L;

    public void updateSession(SessionResponse paramSessionResponse)
    {
        // Example: validSeconds 3600 gives validDuration 3600 * 1000 / 2 = 1,800,000 ms, so the
        // session expires 30 minutes after updateTime.
        this.updateTime = System.currentTimeMillis();
        // the session counts as valid for half of the reported lifetime
        this.validDuration = (paramSessionResponse.validSeconds * 1000 / 2);
        this.sessionId = paramSessionResponse.sessionId;
    }

    public String getSessionId()
    {
        return this.sessionId;
    }

    public Request buildRequest()
    {
        String localObject1 = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        SecureRandom localSecureRandom = new SecureRandom();
        StringBuilder localStringBuilder = new StringBuilder();
        // Draws 16 characters uniformly from the 62 with SecureRandom. Every call replaces the
        // stored nonce, so resolveToken afterwards returns the newest one.
        for (int i = 0; i < 16; i++)
            localStringBuilder.append(localObject1.charAt(localSecureRandom.nextInt(localObject1.length())));
        this.nonce = localStringBuilder.toString();
        boolean bool = TextUtils.isEmpty(this.nonce);
        byte[] arrayOfByte1 = null;
        // the nonce is sent encrypted with the server's RSA public key
        if (!bool)
        {
            try
            {
                byte[] arrayOfByte2 = android.util.Base64.decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDb49jFnNqMDLdl87UtY5jOMqqdMuvQg65Zuva3Qm1tORQGBuM04u7fqygA64XbOx9e/KPNkDNDmqS8SlsAPL1fV2lqM/phgV0NY62TJqSR+PLngwJd2rhYR8wQ1N0JE+R59a5c08EGsd6axStjHsVu2+evCf/SWU9Y/oQpEtOjGwIDAQAB", 0);
                PublicKey localPublicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(arrayOfByte2));
                Cipher localCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                // Mode 1 is Cipher.ENCRYPT_MODE. The plaintext is the nonce's bytes in the
                // platform default charset; on any failure data stays null and the request is
                // still built.
                localCipher.init(1, localPublicKey);
                arrayOfByte1 = localCipher.doFinal(this.nonce.getBytes());
            }
            catch (Exception localException)
            {
                localException.printStackTrace();
            }
        }
        BinaryRecord localBinaryRecord1 = new BinaryRecord();
        localBinaryRecord1.data = arrayOfByte1;
        return new Request.Builder(152, 10152, 1).setHandler(localBinaryRecord1).setExtra(new SessionResponse()).build();
    }

    public String resolveToken()
    {
        if (TextUtils.isEmpty(this.sessionId))
            return this.defaultSessionId;
        // Once a session id exists, this returns the nonce, not the session id.
        return this.nonce;
    }

    public boolean isExpired()
    {
        long l = System.currentTimeMillis();
        // updateTime 0 means no session was ever stored. Math.abs makes a clock moved backwards
        // count as elapsed time, and a zero validDuration makes every check report expired.
        if (this.updateTime == 0L)
            return true;
        return Math.abs(l - this.updateTime) >= this.validDuration;
    }
}
