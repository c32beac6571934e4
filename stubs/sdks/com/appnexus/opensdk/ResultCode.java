/* Stand-in for the AppNexus SDK: why a request failed. */
package com.appnexus.opensdk;

public enum ResultCode {
    INVALID_REQUEST
}
