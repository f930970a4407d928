// Stand-in for Google Play services' LocationSettingsRequest: the requests a settings check is for
// (SettingsApi finds the settings always suffice, so it keeps none of them).
package com.google.android.gms.location;

public final class LocationSettingsRequest {

    public static final class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
