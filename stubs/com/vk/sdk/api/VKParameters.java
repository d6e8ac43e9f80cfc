// Stand-in written for this project: replaces the VK SDK's request parameters (a key/value map).
package com.vk.sdk.api;

import java.util.HashMap;

public class VKParameters extends HashMap<String, Object> {
    /** Alternating keys and values. */
    public static VKParameters from(Object... keysAndValues) {
        VKParameters p = new VKParameters();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) p.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        return p;
    }
}
