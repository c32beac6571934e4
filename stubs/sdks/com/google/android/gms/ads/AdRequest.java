/* Stand-in for Google Mobile Ads: the targeting of an ad request. */
package com.google.android.gms.ads;

import java.util.Date;

public class AdRequest {

    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    /** The error code of a request that the service refuses. */
    static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final int gender;
    private final Date birthday;
    private final boolean childDirected;

    private AdRequest(Builder builder) {
        gender = builder.gender;
        birthday = builder.birthday;
        childDirected = builder.childDirected;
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
