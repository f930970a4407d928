// Stand-in for the Google Places SDK's FetchPlaceRequest: the app only declares a field of this type.
package com.google.android.libraries.places.api.net;

public final class FetchPlaceRequest {

    private FetchPlaceRequest() {
    }
}
