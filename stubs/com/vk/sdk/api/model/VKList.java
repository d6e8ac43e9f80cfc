// Stand-in written for this project: replaces the VK SDK's model list (a plain ArrayList).
package com.vk.sdk.api.model;

import java.util.ArrayList;

public class VKList<T> extends ArrayList<T> {
}
