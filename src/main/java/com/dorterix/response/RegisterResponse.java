/*
 * Sign-up reply, filled from JSON by field name since no setters exist. RegisterActivity copies
 * Data's id, email and image into the session when status is "true".
 */
package com.dorterix.response;

/**
 * Reply of userRegister; a non-null data means the account was made.
 */
public class RegisterResponse {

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
     * The registered user.
     */
    public static class Data {

        /**
         * The snake_case names stand as they are because Gson matches JSON keys to field names.
         */
        private String user_id;
        private String email;
        private String image;

        public String getUser_id() {
            return user_id;
        }

        public String getEmail() {
            return email;
        }

        public String getImage() {
            return image;
        }
    }
}
