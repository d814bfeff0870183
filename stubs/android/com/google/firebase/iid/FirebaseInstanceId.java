// Stand-in for Firebase's FirebaseInstanceId (the FCM token needs Google's servers): hands out a token made on this machine, kept for the process.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static FirebaseInstanceId _instance;
    private final InstanceIdResult _result;

    private FirebaseInstanceId() {
        _result = new InstanceIdResult(UUID.randomUUID().toString());
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (_instance == null) {
            _instance = new FirebaseInstanceId();
        }
        return _instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        // The task is already complete, unlike Firebase's, which completes only after a server
        // round trip.
        return Tasks.forResult(_result);
    }
}
