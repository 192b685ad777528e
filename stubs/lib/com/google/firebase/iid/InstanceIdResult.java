/*
 * Stand-in for Firebase's InstanceIdResult (com.google.firebase:firebase-iid; an outside service,
 * not served by any registry): the instance id and token that FirebaseInstanceId.getInstanceId()
 * completes with. Only the two getters the app calls.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getId();

    String getToken();
}
