/* Stand-in for the Audience Network SDK: the error of a failed load. */
package com.facebook.ads;

public class AdError {

    AdError() {
    }
}
