/*
 * Holds the reply for one home tab: the status fields plus two lists, the events and the banners.
 * Events and Banner both carry event_id and event_active, so a banner can be matched to its event
 * by id. All values are text, and only is_fav can change after parsing.
 */
package com.dorterix.response;

import java.util.List;

/**
 * Reply of eventsListings: the events of one tab and the banners above them.
 */
public class HomeListingResponse {

    private String status;
    private String message;
    private String code;
    /**
     * Either list is null when its key is missing from the reply.
     */
    private List<Events> events;
    private List<Banner> banner;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getCode() {
        return code;
    }

    public List<Events> getEvents() {
        return events;
    }

    public List<Banner> getBanner() {
        return banner;
    }

    /**
     * One event of a tab. Serialized with Gson into the "eventData" broadcast, whose reader needs company_id, company_name, event_id, image, location, start_date, end_date and title.
     */
    public static class Events {

        private String event_id;
        private String title;
        private String company_id;
        /**
         * company_name has no getter, so it leaves the object only when the whole object is
         * serialized, as the class comment describes.
         */
        private String company_name;
        private String location;
        private String event_latitude;
        private String event_longitude;
        private String start_date;
        private String end_date;
        private String start_time;
        private String image;
        /**
         * The active flag is text, with values set by the server.
         */
        private String event_active;
        /**
         * The favourite flag is text; setIs_fav changes it in place.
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

        public String getImage() {
            return image;
        }

        public String getEvent_active() {
            return event_active;
        }

        public String getIs_fav() {
            return is_fav;
        }

        public void setIs_fav(String is_fav) {
            this.is_fav = is_fav;
        }
    }

    /**
     * One banner of the slider.
     */
    public static class Banner {

        private String event_id;
        private String event_name;
        /**
         * The date is text; this class does no formatting.
         */
        private String event_date;
        private String event_active;
        private String large_img;

        public String getEvent_id() {
            return event_id;
        }

        public String getEvent_name() {
            return event_name;
        }

        public String getEvent_date() {
            return event_date;
        }

        public String getEvent_active() {
            return event_active;
        }

        public String getLarge_img() {
            return large_img;
        }
    }
}
