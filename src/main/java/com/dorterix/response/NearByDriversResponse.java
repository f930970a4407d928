package com.dorterix.response;

/**
 * Reply of getUsersNearDrivers: data is an array of driver positions.
 */
public class NearByDriversResponse {

    private String status;
    private String message;
    private String code;
    private Data[] data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getCode() {
        return code;
    }

    public Data[] getData() {
        return data;
    }

    /**
     * One nearby driver's position, as text.
     */
    public static class Data {

        private String latitude;
        private String longitude;

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }
    }
}
