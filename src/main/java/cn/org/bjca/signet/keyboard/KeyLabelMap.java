package cn.org.bjca.signet.keyboard;

import java.util.HashMap;
import java.util.Map;

/**
 * The label of each digit key, by the key's view id (536875008 + digit).
 */
final class KeyLabelMap
{
    static final Map<Integer, String> labels = new HashMap<Integer, String>();

    static void init() {
        for (int j = 0; j < 10; ++j) {
            labels.put(536875008 + j, String.valueOf(j));
        }
    }
}
