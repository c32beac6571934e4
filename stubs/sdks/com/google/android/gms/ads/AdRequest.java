/* Stand-in for Google Mobile Ads: an ad request; the stand-in fills without targeting. */
package com.google.android.gms.ads;

import java.util.Date;

public class AdRequest {

    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    /** The error code of a request that the service refuses. */
    static final int ERROR_CODE_INVALID_REQUEST = 1;

    public static class Builder {

        public Builder setGender(int gender) {
            return this;
        }

        public Builder setBirthday(Date birthday) {
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
