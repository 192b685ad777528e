package com.gallavio.platform;

import com.gallavio.functional.Consumer;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * The cloud messaging token of this app instance, from Firebase's instance id.
 */
public class GoogleCloudMessagingTokenProvider {

    /**
     * The token arrives on the main thread once the instance id is known; a failure gives null.
     */
    public void getToken(Consumer<String> onToken) {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(result -> onToken.accept(result.getToken()))
                .addOnFailureListener(e -> onToken.accept(null));
    }
}
