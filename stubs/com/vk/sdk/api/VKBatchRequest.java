// Stand-in written for this project: replaces the VK SDK's batch request. Sends the requests one by
// one off the main thread; on the main thread calls onComplete with the responses in request order
// when all succeeded, else onError once with the first failure.
package com.vk.sdk.api;

public class VKBatchRequest {
    private final VKRequest[] requests;

    public VKBatchRequest(VKRequest... requests) {
        this.requests = requests;
    }

    public void executeWithListener(final VKBatchRequestListener l) {
        final String token = VKRequest.sessionToken();
        new Thread(() -> {
            VKResponse[] out = new VKResponse[requests.length];
            try {
                for (int i = 0; i < requests.length; i++) out[i] = requests[i].run(token);
                VKRequest.onMain(() -> l.onComplete(out));
            } catch (Exception e) {
                VKRequest.onMain(() -> l.onError(new VKError(VKRequest.reason(e))));
            }
        }).start();
    }

    public static abstract class VKBatchRequestListener {
        public void onComplete(VKResponse[] responses) {
        }

        public void onError(VKError error) {
        }
    }
}
