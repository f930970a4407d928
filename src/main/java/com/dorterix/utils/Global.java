package com.dorterix.utils;

public class Global {

    /**
     * This is public static and non-final, so any code can reassign it at runtime.
     */
    public static String baseUrl = "https://app-backend.example/";   //Firebase server

    /**
     * The Directions web service that the three GetPathFromLocation tasks call.
     */
    public static String directionsUrl = "https://maps.googleapis.com/maps/api/directions/";
}
