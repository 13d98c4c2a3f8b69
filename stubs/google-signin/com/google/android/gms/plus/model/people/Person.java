// Stand-in for Google Play services' Google+ profile (see common.api.GoogleApiClient).
package com.google.android.gms.plus.model.people;

public class Person {

    public static final class Gender {
        /**
         * Only MALE is defined here; the real Gender also has FEMALE and OTHER.
         */
        public static final int MALE = 0;
    }

    private final String displayName;
    private final int gender;

    public Person(String displayName, int gender) {
        this.displayName = displayName;
        this.gender = gender;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getGender() {
        return gender;
    }
}
