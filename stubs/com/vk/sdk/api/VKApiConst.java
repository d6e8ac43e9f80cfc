// Stand-in written for this project: replaces the VK SDK's parameter-name constants the app uses.
package com.vk.sdk.api;

public class VKApiConst {
    public static final String ALBUM_ID = "album_id";
    public static final String REV = "rev";
}
