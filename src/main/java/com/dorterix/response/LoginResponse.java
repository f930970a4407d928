/*
 * Holds the login reply: the status fields plus the user's id, email and image in data, all as
 * text.
 */
package com.dorterix.response;

/**
 * Reply of userLogin; a non-null data means the login worked.
 */
public class LoginResponse {

    private String status;
    private String message;
    private String code;
    /**
     * Callers test this for null before reading the user.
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
     * The logged-in user.
     */
    public static class Data {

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
