/*
 * Ride request reply: the usual status, message and code, plus ride_id, all plain strings filled
 * from JSON by field name.
 */
package com.dorterix.response;

/**
 * Reply of requestRide; ride_id is the new ride.
 */
public class RequestRideResponse {

    private String status;
    private String message;
    private String code;
    /**
     * Kept snake_case so Gson matches the JSON key.
     */
    private String ride_id;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getCode() {
        return code;
    }

    public String getRide_id() {
        return ride_id;
    }
}
