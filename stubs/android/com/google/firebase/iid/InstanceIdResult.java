// Stand-in for Firebase's InstanceIdResult (the FCM token needs Google's servers): an instance id and its token.
package com.google.firebase.iid;

public final class InstanceIdResult {
    private final String _id;
    private final String _token;

    InstanceIdResult(String id, String token) {
        _id = id;
        _token = token;
    }

    public String getId() {
        return _id;
    }

    public String getToken() {
        return _token;
    }
}
