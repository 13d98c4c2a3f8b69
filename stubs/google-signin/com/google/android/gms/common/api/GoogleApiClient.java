// Stand-in for Google Play services' sign-in client (Google Play services can't be had here).
// The device's Google account is given by the system properties gms.account.name,
// gms.account.email and gms.account.gender ("male" or "female"); without gms.account.email the
// device has no account. The account chosen for this app (the default account) is kept in the
// app's own storage, as Google Play services keeps it per app.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            this.failedListener = listener;
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks, failedListener);
        }
    }

    private final SharedPreferences store;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private GoogleApiClient(Context context, ConnectionCallbacks callbacks,
                            OnConnectionFailedListener failedListener) {
        this.store = context.getSharedPreferences("google_play_services", Context.MODE_PRIVATE);
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    /** Answers on the main thread, as the real client does: connected only with a default account. */
    public void connect() {
        handler.post(new Runnable() {
            public void run() {
                if (getDefaultAccount() != null) {
                    connected = true;
                    callbacks.onConnected(null);
                } else {
                    failedListener.onConnectionFailed(new ConnectionResult(GoogleApiClient.this,
                            deviceAccount() != null ? ConnectionResult.SIGN_IN_REQUIRED : ConnectionResult.SIGN_IN_FAILED));
                }
            }
        });
    }

    public void disconnect() {
        handler.removeCallbacksAndMessages(null);
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    // What follows is the stand-in's own state, used by ConnectionResult, Plus.PeopleApi and
    // Plus.AccountApi.

    /** The device's account e-mail, or null when the device has none. */
    public static String deviceAccount() {
        return System.getProperty("gms.account.email");
    }

    public String getDefaultAccount() {
        return store.getString("default_account", null);
    }

    /** The account chooser's choice: the device's account becomes this app's default one. */
    public void chooseDeviceAccount() {
        store.edit().putString("default_account", deviceAccount()).commit();
    }

    public void clearDefaultAccount() {
        store.edit().remove("default_account").commit();
    }
}
