/*
 * Holds the parsed category reply: the status fields plus an array of entries, each with an id, a
 * name and an icon as text.
 */
package com.dorterix.response;

/**
 * Reply of getAllCategories: data is an array of categories.
 */
public class CategoriesResponse {

    private String status;
    private String message;
    private String code;
    /**
     * Stays null when the reply has no data key, because only parsing sets it.
     */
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
     * One category.
     */
    public static class Data {

        private String cat_id;
        private String cc_name;
        private String icon;

        public String getCat_id() {
            return cat_id;
        }

        public String getCc_name() {
            return cc_name;
        }

        public String getIcon() {
            return icon;
        }
    }
}
