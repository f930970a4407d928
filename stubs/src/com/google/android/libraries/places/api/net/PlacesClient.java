// Stand-in for the Google Places SDK's PlacesClient: the app only keeps one, it calls nothing on it.
package com.google.android.libraries.places.api.net;

public interface PlacesClient {
}
