// Stand-in for the Directions web service (GET <base>/directions/json?origin=lat,lng&destination=lat,lng&...):
// computes a route between the two points and answers in that service's JSON shape.
package com.dorterix.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The route is a gently bent line from origin to destination (9 points, 4 steps), encoded with the
 * public polyline algorithm. Distance is the great-circle distance, duration assumes SPEED_KMH.
 */
final class Directions {

    static final double SPEED_KMH = 40;
    private static final int SEGMENTS = 8;
    private static final int STEPS = 4;

    /** Gives a place name (or coordinates as text) for an address field. */
    interface Namer {
        String nameOf(double lat, double lng);
    }

    private Directions() {
    }

    static Map<String, Object> route(String origin, String destination, Namer namer) {
        double[] a = parseLatLng(origin);
        double[] b = parseLatLng(destination);
        if (a == null || b == null) {
            return map("routes", new ArrayList<>());
        }
        List<double[]> points = path(a, b);
        double km = distanceKm(a[0], a[1], b[0], b[1]);

        List<Object> steps = new ArrayList<>();
        int perStep = SEGMENTS / STEPS;
        for (int i = 0; i < STEPS; i++) {
            List<double[]> part = points.subList(i * perStep, (i + 1) * perStep + 1);
            steps.add(map("polyline", map("points", encode(part))));
        }
        Map<String, Object> leg = map("distance", distance(km), "duration", duration(km),
                "start_address", namer.nameOf(a[0], a[1]), "steps", steps);
        Map<String, Object> route = map("legs", listOf(leg));
        return map("routes", listOf(route));
    }

    /** Points from a to b, bowed sideways by up to a tenth of the length so it looks like a road. */
    static List<double[]> path(double[] a, double[] b) {
        double dLat = b[0] - a[0];
        double dLng = b[1] - a[1];
        List<double[]> points = new ArrayList<>();
        for (int i = 0; i <= SEGMENTS; i++) {
            double t = (double) i / SEGMENTS;
            double bow = 0.1 * Math.sin(Math.PI * t);
            double lat = a[0] + t * dLat - bow * dLng;
            double lng = a[1] + t * dLng + bow * dLat;
            points.add(new double[]{Math.round(lat * 1e5) / 1e5, Math.round(lng * 1e5) / 1e5});   // the polyline's precision
        }
        return points;
    }

    /** Google's encoded polyline format: 1e-5 degree deltas, zig-zag signed, 5-bit chunks + 63. */
    static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    /** Great-circle (haversine) distance in km. */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    private static Map<String, Object> distance(double km) {
        String text = km >= 1 ? String.format(Locale.US, "%.1f km", km) : Math.round(km * 1000) + " m";
        return map("text", text);
    }

    private static Map<String, Object> duration(double km) {
        long minutes = Math.max(1, Math.round(km / SPEED_KMH * 60));
        String text;
        if (minutes < 60) {
            text = minutes + (minutes == 1 ? " min" : " mins");
        } else {
            long h = minutes / 60;
            long m = minutes % 60;
            text = h + (h == 1 ? " hour" : " hours") + (m == 0 ? "" : " " + m + (m == 1 ? " min" : " mins"));
        }
        return map("text", text);
    }

    static double[] parseLatLng(String text) {
        if (text == null) return null;
        String[] parts = text.split(",");
        if (parts.length != 2) return null;
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A plain ArrayList: Gson 2.8 on Java 17 can't serialise the JDK's private list classes. */
    private static List<Object> listOf(Object item) {
        List<Object> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }
}
