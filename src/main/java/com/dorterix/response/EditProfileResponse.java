/*
 * Holds the edit-profile reply: the status fields plus the name and phone as the server saved
 * them.
 */
package com.dorterix.response;

/**
 * Reply of editUserProfile with the saved profile in data.
 */
public class EditProfileResponse {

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
     * The saved profile.
     */
    public static class Data {

        private String firstname;
        private String lastname;
        private String phone;

        public String getFirstname() {
            return firstname;
        }

        public String getLastname() {
            return lastname;
        }

        public String getPhone() {
            return phone;
        }
    }
}
