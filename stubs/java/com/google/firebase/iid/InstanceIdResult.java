// Stand-in for Firebase's InstanceIdResult: Firebase Instance ID registers with Google's servers, which this
// app cannot reach here.
package com.google.firebase.iid;

public final class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
