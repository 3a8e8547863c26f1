// Stand-in for Firebase's FirebaseInstanceId: Firebase Instance ID registers with Google's servers, which this
// app cannot reach here. The token is made once, at random, and kept for the life of the process (the real
// API takes no Context, so there is nowhere on the device to store it).
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final InstanceIdResult result;

    private FirebaseInstanceId() {
        result = new InstanceIdResult("standin-" + UUID.randomUUID().toString().replace("-", ""));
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
}
