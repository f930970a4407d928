/*
 * Holds the profile reply as nested classes. Data links to one User_details and to an array of
 * Past_rides, and each past ride links to its driver, start point and end point. Every value is
 * text, including counts, ratings, dates and coordinates, so callers parse them. No class here has
 * a setter, so nothing can change once the reply is parsed.
 */
package com.dorterix.response;

/**
 * Reply of getUserProfile: the user and the past rides in data.
 */
public class ProfileResponse {

    private String status;
    private String message;
    private String code;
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
     * The profile.
     */
    public static class Data {

        private User_details user_details;
        /**
         * An array, not a list, and null when the key is missing, so check it before looping.
         */
        private Past_rides[] past_rides;

        public User_details getUser_details() {
            return user_details;
        }

        public Past_rides[] getPast_rides() {
            return past_rides;
        }
    }

    /**
     * The user; rides and ratings are numbers as text, active_from a server date.
     */
    public static class User_details {

        private String firstname;
        private String lastname;
        private String email;
        private String phone;
        private String picture;
        /**
         * Ride count and rating are both numbers held as text; parse them before doing any
         * arithmetic.
         */
        private String rides;
        private String ratings;
        /**
         * A server date as text; choosing a display format is up to the caller.
         */
        private String active_from;

        public String getFirstname() {
            return firstname;
        }

        public String getLastname() {
            return lastname;
        }

        public String getEmail() {
            return email;
        }

        public String getPhone() {
            return phone;
        }

        public String getPicture() {
            return picture;
        }

        public String getRides() {
            return rides;
        }

        public String getRatings() {
            return ratings;
        }

        public String getActive_from() {
            return active_from;
        }
    }

    /**
     * One past ride; ride_date is "yyyy-MM-dd", ride_started_at "hh:mm:ss a". The key event_loaction is spelt as the server sends it.
     */
    public static class Past_rides {

        private String title;
        private String company_name;
        /**
         * The getter repeats this spelling. Renaming the field would stop it matching the key the
         * server sends.
         */
        private String event_loaction;
        /**
         * Date and time come as separate fields in the two patterns the class comment gives. A
         * full timestamp needs both, parsed with those patterns. "hh" is a 12-hour clock, so the
         * "a" marker is needed to tell AM from PM.
         */
        private String ride_date;
        private String ride_started_at;
        private String picture;
        /**
         * This ride's rating, as text.
         */
        private String ratings;
        /**
         * Each of these nested objects stays null when its key is absent.
         */
        private Driver_details driver_details;
        private Source source;
        private End_city end_city;

        public String getTitle() {
            return title;
        }

        public String getCompany_name() {
            return company_name;
        }

        public String getEvent_loaction() {
            return event_loaction;
        }

        public String getRide_date() {
            return ride_date;
        }

        public String getRide_started_at() {
            return ride_started_at;
        }

        public String getPicture() {
            return picture;
        }

        public String getRatings() {
            return ratings;
        }

        public Driver_details getDriver_details() {
            return driver_details;
        }

        public Source getSource() {
            return source;
        }

        public End_city getEnd_city() {
            return end_city;
        }
    }

    /**
     * The driver of a past ride.
     */
    public static class Driver_details {

        private String firstname;
        private String lastname;
        private String picture;

        public String getFirstname() {
            return firstname;
        }

        public String getLastname() {
            return lastname;
        }

        public String getPicture() {
            return picture;
        }
    }

    /**
     * Where a past ride started, as text.
     */
    public static class Source {

        /**
         * Text coordinates; callers parse them before any numeric use.
         */
        private String latitude;
        private String longitude;

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }
    }

    /**
     * Where a past ride ended, as text.
     */
    public static class End_city {

        /**
         * Same shape as Source but kept as a separate type, so a value of one cannot be passed
         * where the other is expected.
         */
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
