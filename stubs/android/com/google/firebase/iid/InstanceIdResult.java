// Stand-in for Firebase's InstanceIdResult (the FCM token needs Google's servers): an instance's token.
package com.google.firebase.iid;

public final class InstanceIdResult {
    private final String _token;

    InstanceIdResult(String token) {
        _token = token;
    }

    public String getToken() {
        return _token;
    }
}
