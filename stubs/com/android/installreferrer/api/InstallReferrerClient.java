// Stand-in for the Play Install Referrer library's InstallReferrerClient
// (com.android.installreferrer.api), served only as an AAR. No store's referrer service is
// installed here, so the setup finishes with SERVICE_UNAVAILABLE, as the library reports then.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class InstallReferrerClient {

    public interface InstallReferrerResponse {
        int SERVICE_UNAVAILABLE = 1;
        int FEATURE_NOT_SUPPORTED = 2;
        int OK = 0;
    }

    private InstallReferrerClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private Builder() {
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    public void startConnection(final InstallReferrerStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInstallReferrerSetupFinished(InstallReferrerResponse.SERVICE_UNAVAILABLE);
            }
        });
    }

    /** Never connected, so there is no referrer to give. */
    public ReferrerDetails getInstallReferrer() throws RemoteException {
        throw new IllegalStateException("Service not connected. Please start a connection before using the service.");
    }

    public void endConnection() {
    }
}
