// Stand-in for Google Play services' Google+ account (see common.api.GoogleApiClient).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public class Account {

    public String getAccountName(GoogleApiClient client) {
        return client.getDefaultAccount();
    }

    public void clearDefaultAccount(GoogleApiClient client) {
        client.clearDefaultAccount();
    }
}
