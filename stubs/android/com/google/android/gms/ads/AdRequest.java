// Stand-in for Google Mobile Ads' AdRequest (play-services-ads, not served).
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    final boolean testDevice;

    AdRequest(boolean testDevice) {
        this.testDevice = testDevice;
    }

    public static class Builder {
        private boolean testDevice;

        /** Marks the request as coming from a test device. */
        public Builder b(boolean testDevice) {
            this.testDevice = testDevice;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(testDevice);
        }
    }
}
