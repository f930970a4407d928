/*
 * Reads a Directions JSON response in two independent ways, with no shared state: getTimeDistance
 * pulls each route's distance text, duration text and start address, and parse turns every step's
 * encoded polyline into latitude and longitude points grouped by route. decodePoly does the
 * polyline decoding for parse.
 */
package com.dorterix.utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Direction helper for calculating time and distance between two points
public class DirectionHelper {


    //Getting current time & distance
    public List<String> getTimeDistance(JSONObject googleDirectionsJson) {
        // Each route adds exactly three entries in the order distance, time, start address, taken
        // from its first leg only, so route i sits at indices 3i to 3i+2. All three adds follow
        // the reads, so a failing route adds nothing and stops the loop, leaving earlier routes in
        // place.
        List<String> getData = new ArrayList<>();
        JSONArray routesArray;
        try {
            routesArray = googleDirectionsJson.getJSONArray("routes");

            for (int i = 0; i < routesArray.length(); i++) {
                JSONObject routes = (JSONObject) routesArray.get(i);
                JSONArray legsArray = routes.getJSONArray("legs");
                // An empty legs array gives null here, and the NullPointerException on the next
                // line is caught below.
                JSONObject legs = legsArray.optJSONObject(0);
                JSONObject distanceObj = legs.optJSONObject("distance");
                JSONObject durationObj = legs.optJSONObject("duration");
                String distance = distanceObj.optString("text");
                String time = durationObj.optString("text");
                String address = legs.optString("start_address");

                getData.add(distance);
                getData.add(time);
                getData.add(address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getData;
    }

    //Getting Polyline points to draw polyline between two points
    public List<List<HashMap<String, String>>> parse(JSONObject googleDirectionsJson) {

        JSONArray routesArray;
        JSONArray stepsArray;
        // One list per route, holding the points of all its legs and steps joined in order, each
        // point a map with "lat" and "lng" strings.
        List<List<HashMap<String, String>>> routes = new ArrayList<>();

        List<HashMap<String, String>> legPoints;
        try {

            routesArray = googleDirectionsJson.getJSONArray("routes");

            for (int i = 0; i < routesArray.length(); i++) {

                JSONArray legsArray = ((JSONObject) routesArray.get(i)).getJSONArray("legs");
                legPoints = new ArrayList<>();

                for (int k = 0; k < legsArray.length(); k++) {

                    stepsArray = ((JSONObject) legsArray.get(k)).getJSONArray("steps");

                    for (int j = 0; j < stepsArray.length(); j++) {

                        String polyline = (String) ((JSONObject) ((JSONObject) stepsArray.get(j)).get("polyline")).get("points");
                        List<LatLng> listPoints = decodePoly(polyline);

                        for (int l = 0; l < listPoints.size(); l++) {
                            HashMap<String, String> pointData = new HashMap<>();

                            pointData.put("lat", Double.toString(listPoints.get(l).latitude));
                            pointData.put("lng", Double.toString(listPoints.get(l).longitude));

                            legPoints.add(pointData);

                        }
                    }
                }
                // Added only after all its steps decode, so an exception drops the route in
                // progress and every later one, while earlier routes are still returned.
                routes.add(legPoints);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ignored) {
        }

        return routes;
    }

    //Convert polyline encoded string to latitude-longitude points
    private List<LatLng> decodePoly(String encodedPoints) {
        List<LatLng> decodedPoints = new ArrayList<>();
        int currentLatitude = 0;
        int currentLongitude = 0;
        int i = 0;

        // Each character minus 63 is a 6-bit chunk: the low 5 bits are data, filled in least
        // significant first, and a value of 32 or more means another chunk follows. A string that
        // ends partway through a point makes charAt throw.
        while (i < encodedPoints.length()) {
            int nextCharacterAsciiValue;
            int result = 0;
            int shift = 0;
            do {
                nextCharacterAsciiValue = encodedPoints.charAt(i++) - 63;
                result |= (nextCharacterAsciiValue & 31) << shift;
                shift += 5;
            } while (nextCharacterAsciiValue >= 32);
            int deltaLatitude;
            // Bit 0 holds the sign, and the rest is the magnitude shifted left one. For example, 4
            // gives 2 and 3 gives ~1 = -2.
            deltaLatitude = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            // Values are deltas added to the previous point, so "AA" gives lat and lng deltas of 1
            // each and one point at 0.00001, 0.00001.
            currentLatitude += deltaLatitude;

            result = 0;
            shift = 0;
            do {
                nextCharacterAsciiValue = encodedPoints.charAt(i++) - 63;
                result |= (nextCharacterAsciiValue & 31) << shift;
                shift += 5;
            } while (nextCharacterAsciiValue >= 32);
            int deltaLongitude;
            deltaLongitude = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            currentLongitude += deltaLongitude;

            LatLng newCoordinates = new LatLng((double) currentLatitude / 100000D, (double) currentLongitude / 100000D);
            decodedPoints.add(newCoordinates);
        }
        return decodedPoints;
    }
}
