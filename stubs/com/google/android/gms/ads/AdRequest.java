// Stand-in for Google Mobile Ads, which no reachable registry serves: only what the SDK calls.
package com.google.android.gms.ads;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The targeting of one load. It is only logged by the loading ad, since no network is asked.
 */
public class AdRequest {

    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    private final int gender;
    private final Date birthday;
    private final boolean childDirected;

    private AdRequest(Builder builder) {
        gender = builder.gender;
        birthday = builder.birthday;
        childDirected = builder.childDirected;
    }

    @Override
    public String toString() {
        String birthdayText = birthday != null ? new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(birthday) : null;
        return "gender=" + gender + " birthday=" + birthdayText + " childDirected=" + childDirected;
    }

    public static class Builder {

        private int gender = GENDER_UNKNOWN;
        private Date birthday;
        private boolean childDirected;

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder setBirthday(Date birthday) {
            this.birthday = birthday;
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            this.childDirected = childDirected;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
