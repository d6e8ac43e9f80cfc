// Stand-in written for this project: replaces the VK SDK's error object; carries the reason a
// sign-in or VK API call failed.
package com.vk.sdk.api;

public class VKError {
    public String errorMessage;

    public VKError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "VKError(" + errorMessage + ")";
    }
}
