// Stand-in for the client crypto library's key utility: real random bytes.
package cn.org.bjca.mssp.clientalg.util;

import java.security.SecureRandom;

public final class SymKeyUtil {
    public static byte[] GenRandomKey(int length) {
        byte[] key = new byte[length];
        new SecureRandom().nextBytes(key);
        return key;
    }
}
