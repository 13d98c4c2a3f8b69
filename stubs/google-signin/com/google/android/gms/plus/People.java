// Stand-in for Google Play services' Google+ people (see common.api.GoogleApiClient): the
// profile is the device's account's.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.plus.model.people.Person;

public class People {

    public interface LoadPeopleResult {
    }

    public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
        // This gives an empty result, unlike Play services, which loads the visible people.
        return new PendingResult<LoadPeopleResult>(new LoadPeopleResult() {
        });
    }

    public Person getCurrentPerson(GoogleApiClient client) {
        if (!client.isConnected()) {
            return null;
        }
        return new Person(System.getProperty("gms.account.name"),
                "male".equals(System.getProperty("gms.account.gender")) ? Person.Gender.MALE : 1);
    }
}
