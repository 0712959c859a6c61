/*
 * Creates a user's key pair and stores the public key plus a PIN-sealed private key in
 * preferences, under keys ending in the user id. signDataInfos later reads that sealed key back,
 * unseals it with the given password and signs each item. Both directions go through cipher, which
 * derives the AES key from the PIN and the salt stored at the front of the blob. Signing therefore
 * needs the same PIN createKey used; any other PIN fails the GCM tag check.
 */
package cn.org.bjca.signet.sign;

import android.content.Context;
import android.util.Base64;

import cn.org.bjca.signet.PreferenceUtils;
import cn.org.bjca.signet.SignException;
import cn.org.bjca.signet.helper.bean.SignDataInfos;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.List;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Makes the user's EC P-256 key pair, keeps the private key encrypted under the PIN, and signs
 * with it (SHA256withECDSA).
 */
public final class SignDataSigner
{
    // The stored private key is base64(salt | iv | AES-GCM ciphertext of the PKCS8 key).
    private static final int SALT = 16;
    /**
     * Nonce length in bytes; with SALT the stored header is 16 + 12 = 28 bytes before the
     * ciphertext.
     */
    private static final int IV = 12;

    /**
     * Returns the public key, base64 X.509, for the server to register.
     */
    public static String createKey(final Context context, final String userId, final String pin) throws SignException {
        try {
            final KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            final KeyPair keyPair = generator.generateKeyPair();
            // One random draw fills both salt and iv, so every call gets fresh values for each.
            final byte[] head = new byte[SALT + IV];
            new SecureRandom().nextBytes(head);
            // GCM appends the 128-bit tag set in cipher, so sealed is 16 bytes longer than the
            // encoded private key.
            final byte[] sealed = cipher(Cipher.ENCRYPT_MODE, pin, head).doFinal(keyPair.getPrivate().getEncoded());
            // copyOf extends head with zeros to the full length, then arraycopy overwrites those
            // zeros with the ciphertext after the 28 header bytes.
            final byte[] stored = Arrays.copyOf(head, head.length + sealed.length);
            System.arraycopy(sealed, 0, stored, head.length, sealed.length);
            final String publicKey = Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP);
            PreferenceUtils.putValue(context, "KEY_PRIVATE_KEY_" + userId, Base64.encodeToString(stored, Base64.NO_WRAP));
            PreferenceUtils.putValue(context, "KEY_PUBLIC_KEY_" + userId, publicKey);
            return publicKey;
        }
        catch (GeneralSecurityException ex) {
            // Any crypto failure becomes a fixed-message SignException; the cause is not kept.
            throw new SignException("生成密钥失败");
        }
    }

    /**
     * Signs each item's base64-decoded data with the user's key and puts the base64 signature in
     * the item. The other arguments only describe the job.
     */
    public static List<SignDataInfos> signDataInfos(final List<SignDataInfos> signDataInfos, final String userId, final String dataType, final String algoPolicy, final String signType, final String password, final String sessionId, final String signDataType) throws SignException {
        // An absent or empty entry means no key was stored for this user id.
        final String stored = PreferenceUtils.getValue(null, "KEY_PRIVATE_KEY_" + userId);
        if (stored == null || stored.length() == 0) {
            throw new SignException("用户不存在");
        }
        try {
            final byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
            final byte[] pkcs8;
            try {
                // cipher reads salt and iv from the first 28 bytes and only the remainder is
                // decrypted; for a 120-byte blob that is bytes 28 to 119, 92 bytes.
                pkcs8 = cipher(Cipher.DECRYPT_MODE, password, bytes).doFinal(bytes, SALT + IV, bytes.length - SALT - IV);
            }
            catch (AEADBadTagException ex) {
                // A wrong password derives a different AES key, so the tag check fails here rather
                // than producing a bad key.
                throw new SignException("口令错误");
            }
            final PrivateKey key = KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
            // Items are signed in list order and changed in place, and the same list object is
            // returned; an empty list comes back unchanged after the key is unsealed.
            for (final SignDataInfos info : signDataInfos) {
                // A new Signature per item keeps each signature independent of earlier items'
                // data.
                final Signature signature = Signature.getInstance("SHA256withECDSA");
                signature.initSign(key);
                // Data must be base64; invalid input throws IllegalArgumentException, caught
                // below, and items already processed keep their new signatures.
                signature.update(Base64.decode(info.getData(), Base64.NO_WRAP));
                info.setSignature(Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
            }
            return signDataInfos;
        }
        catch (GeneralSecurityException | IllegalArgumentException ex) {
            throw new SignException("签名失败");
        }
    }

    /**
     * AES-GCM keyed by PBKDF2(pin, salt); head holds the salt and then the iv.
     */
    private static Cipher cipher(final int mode, final String pin, final byte[] head) throws GeneralSecurityException {
        // PBKDF2 runs 10000 iterations to a 256-bit AES key, using only the first SALT bytes of
        // head as salt.
        final byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(pin.toCharArray(), Arrays.copyOf(head, SALT), 10000, 256)).getEncoded();
        final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The 12-byte iv is read from head at offset SALT, bytes 16 to 27.
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, head, SALT, IV));
        return cipher;
    }
}
