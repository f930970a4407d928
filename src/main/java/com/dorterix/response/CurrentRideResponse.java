/*
 * Models the current-ride reply as a tree of nested classes. Data holds the ride state and id and
 * links to the event, the rider's pickup point and the driver. The driver in turn links to a start
 * position and a vehicle. Every value, coordinates and rating included, is kept as text, so
 * callers must parse any numbers themselves.
 */
package com.dorterix.response;

/**
 * Reply of userCurrentRide: the user's ride in data.
 */
public class CurrentRideResponse {

    private String status;
    private String message;
    private String code;
    /**
     * Null when the reply has no data key.
     */
    private Data data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    /**
     * The current ride. type is one of requested, accepted, started, completed, rating_pending, rating_done.
     */
    public static class Data {

        /**
         * This is the only field in the whole reply with a setter, so setType lets callers
         * overwrite the ride state in place on a parsed object.
         */
        private String type;
        private String ride_id;
        private Event_details event_details;
        private Rider_details rider_details;
        /**
         * Each nested object stays null when its key is absent, so callers should check it before
         * reading through it.
         */
        private Driver_details driver_details;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getRide_id() {
            return ride_id;
        }

        public Event_details getEvent_details() {
            return event_details;
        }

        public Rider_details getRider_details() {
            return rider_details;
        }

        public Driver_details getDriver_details() {
            return driver_details;
        }
    }

    /**
     * The event the ride goes to.
     */
    public static class Event_details {

        private String event_id;
        private String title;
        private String company_name;
        private String location;
        /**
         * Coordinates are kept as text, so they must be parsed, for example with
         * Double.parseDouble, before any numeric use.
         */
        private String event_latitude;
        private String event_longitude;
        private String company_logo;

        public String getEvent_id() {
            return event_id;
        }

        public String getTitle() {
            return title;
        }

        public String getCompany_name() {
            return company_name;
        }

        public String getLocation() {
            return location;
        }

        public String getEvent_latitude() {
            return event_latitude;
        }

        public String getEvent_longitude() {
            return event_longitude;
        }

        public String getCompany_logo() {
            return company_logo;
        }
    }

    /**
     * The user's pickup position, as text.
     */
    public static class Rider_details {

        /**
         * Kept as text like the other coordinates; parsing is left to the caller.
         */
        private String current_lat;
        private String current_long;

        public String getCurrent_lat() {
            return current_lat;
        }

        public String getCurrent_long() {
            return current_long;
        }
    }

    /**
     * The driver who took the ride; user_id is the driver's id.
     */
    public static class Driver_details {

        private String user_id;
        private String firstname;
        private String lastname;
        private String phone;
        private String picture;
        /**
         * The rating is text, not a number.
         */
        private String driver_rating;
        /**
         * Null when the key is missing, as is vehicle_details below.
         */
        private Driver_lat_long driver_lat_long;
        private Vehicle_details vehicle_details;

        public String getUser_id() {
            return user_id;
        }

        public String getFirstname() {
            return firstname;
        }

        public String getLastname() {
            return lastname;
        }

        public String getPhone() {
            return phone;
        }

        public String getPicture() {
            return picture;
        }

        public String getDriver_rating() {
            return driver_rating;
        }

        public Driver_lat_long getDriver_lat_long() {
            return driver_lat_long;
        }

        public Vehicle_details getVehicle_details() {
            return vehicle_details;
        }
    }

    /**
     * The driver's start position, as text.
     */
    public static class Driver_lat_long {

        /**
         * Start position as text; callers parse it the same way as the event coordinates.
         */
        private String start_latitude;
        private String start_longitude;

        public String getStart_latitude() {
            return start_latitude;
        }

        public String getStart_longitude() {
            return start_longitude;
        }
    }

    /**
     * The driver's vehicle.
     */
    public static class Vehicle_details {

        private String vehicle_no;
        private String vehicle_model;
        private String vehicle_type;

        public String getVehicle_no() {
            return vehicle_no;
        }

        public String getVehicle_model() {
            return vehicle_model;
        }

        public String getVehicle_type() {
            return vehicle_type;
        }
    }
}
