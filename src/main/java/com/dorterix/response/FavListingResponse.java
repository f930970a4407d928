/*
 * Holds the favourites reply: the status fields plus a list of Events. Unlike most reply types
 * here, Events has setters for most of its fields, so an entry can be filled by hand as well as by
 * parsing. event_latitude and event_longitude have getters only, so they stay null on an entry
 * built by hand. company_name and thumb_image have setters only.
 */
package com.dorterix.response;

import java.util.List;

/**
 * Reply of favouriteCampaignListing: the user's favourite events.
 */
public class FavListingResponse {

    private String status;
    private String message;
    private String code;
    /**
     * Null when the reply has no events key, which is different from an empty list.
     */
    private List<Events> events;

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

    /**
     * One favourite event; FavFragments also builds these from the "eventData" broadcast.
     */
    public static class Events {

        private String event_id;
        private String title;
        private String company_id;
        private String company_name;
        private String location;
        private String event_latitude;
        private String event_longitude;
        private String start_date;
        private String end_date;
        private String image;
        private String thumb_image;
        private String is_fav;

        public String getEvent_id() {
            return event_id;
        }

        public void setEvent_id(String event_id) {
            this.event_id = event_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCompany_id() {
            return company_id;
        }

        public void setCompany_id(String company_id) {
            this.company_id = company_id;
        }

        /**
         * Write-only in this class: nothing here reads company_name back.
         */
        public void setCompany_name(String company_name) {
            this.company_name = company_name;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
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

        public void setStart_date(String start_date) {
            this.start_date = start_date;
        }

        public String getEnd_date() {
            return end_date;
        }

        public void setEnd_date(String end_date) {
            this.end_date = end_date;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        /**
         * Write-only, like company_name.
         */
        public void setThumb_image(String thumb_image) {
            this.thumb_image = thumb_image;
        }

        /**
         * The flag is text, not a boolean; setIs_fav changes it in place.
         */
        public String getIs_fav() {
            return is_fav;
        }

        public void setIs_fav(String is_fav) {
            this.is_fav = is_fav;
        }
    }
}
