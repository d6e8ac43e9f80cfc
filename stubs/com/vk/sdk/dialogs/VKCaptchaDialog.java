// Stand-in written for this project: replaces the VK SDK's captcha dialog. The stand-in never
// produces captcha errors, so show() only logs.
package com.vk.sdk.dialogs;

import android.util.Log;
import com.vk.sdk.api.VKError;

public class VKCaptchaDialog {
    private final VKError error;

    public VKCaptchaDialog(VKError error) {
        this.error = error;
    }

    public void show() {
        Log.w("VKCaptchaDialog", "captcha requested: " + error);
    }
}
