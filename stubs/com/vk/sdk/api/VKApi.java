// Stand-in written for this project: replaces the VK SDK's method factory; builds VKRequests for
// the users/friends/groups/photos methods the app calls.
package com.vk.sdk.api;

import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKPhotoArray;

public class VKApi {
    public static Section users() {
        return new Section("users", VKApiUserFull.class);
    }

    public static Section friends() {
        return new Section("friends", null);
    }

    public static Section groups() {
        return new Section("groups", null);
    }

    public static Section photos() {
        return new Section("photos", VKPhotoArray.class);
    }

    /**
     * Only get and getMutual exist here; the VK SDK's sections offer many more methods.
     */
    public static class Section {
        private final String name;
        private final Class<?> model;

        Section(String name, Class<?> model) {
            this.name = name;
            this.model = model;
        }

        public VKRequest get(VKParameters p) {
            return new VKRequest(name + ".get", p, model);
        }

        public VKRequest getMutual(VKParameters p) {
            return new VKRequest(name + ".getMutual", p, null);
        }
    }
}
