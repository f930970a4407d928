/*
 * Holds the reply for one event: the status fields plus an Event_details object with the event's
 * place, dates, times, company, description, image and favourite flag, all as text. Only is_fav
 * has a setter, so no other field can change after parsing.
 */
package com.dorterix.response;

/**
 * Reply of getEventDetails with the event in event_details.
 */
public class EventDetailResponse {

    private String status;
    private String message;
    private String code;
    /**
     * Null when the reply has no event_details key.
     */
    private Event_details event_details;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getCode() {
        return code;
    }

    public Event_details getEvent_details() {
        return event_details;
    }

    /**
     * One event. Serialized with Gson into the "eventData" broadcast, so these field names are also the keys the favourites list reads.
     */
    public static class Event_details {

        private String event_id;
        private String title;
        private String company_id;
        private String company_name;
        private String location;
        /**
         * Latitude and longitude are text; callers parse them before any numeric use.
         */
        private String event_latitude;
        private String event_longitude;
        /**
         * Dates and times arrive as four separate text fields, in whatever format the server
         * sends; this class does no formatting.
         */
        private String start_date;
        private String end_date;
        private String start_time;
        private String end_time;
        private String description;
        private String image;
        /**
         * The favourite flag is text, not a boolean; setIs_fav is the only way to change any value
         * in this object after parsing.
         */
        private String is_fav;

        public String getEvent_id() {
            return event_id;
        }

        public String getTitle() {
            return title;
        }

        public String getCompany_id() {
            return company_id;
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

        public String getStart_date() {
            return start_date;
        }

        public String getEnd_date() {
            return end_date;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getDescription() {
            return description;
        }

        public String getImage() {
            return image;
        }

        public String getIs_fav() {
            return is_fav;
        }

        public void setIs_fav(String is_fav) {
            this.is_fav = is_fav;
        }
    }
}
