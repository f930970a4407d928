/*
 * Carries only the status, message and code of a reply that has no payload.
 */
package com.dorterix.response;

/**
 * Reply of cancelRideRequest, userLogout and submitRatings.
 */
public class CommonResponse {

    private String status;
    private String message;
    private String code;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getCode() {
        return code;
    }
}
