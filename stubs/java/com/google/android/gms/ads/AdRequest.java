/*
 * Stand-in for Google Mobile Ads' AdRequest, which only Google's own repository serves.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
