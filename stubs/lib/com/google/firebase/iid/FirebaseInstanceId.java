/*
 * Stand-in for Firebase's FirebaseInstanceId (com.google.firebase:firebase-iid; an outside
 * service, not served by any registry). No server: the instance id is a random value made once per
 * process, and the token is a locally made value built from it, never one that Firebase issued.
 * Only the members the app calls: getInstance and getInstanceId, whose Task (play-services-tasks)
 * is already complete.
 */
package com.google.firebase.iid;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final InstanceIdResult result;

    private FirebaseInstanceId() {
        SecureRandom random = new SecureRandom();
        final String id = randomString(random, 16);
        final String token = id + ":local-" + randomString(random, 32);
        result = new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getToken() {
                return token;
            }
        };
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(result);
    }

    private static String randomString(SecureRandom random, int byteCount) {
        byte[] bytes = new byte[byteCount];
        random.nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
