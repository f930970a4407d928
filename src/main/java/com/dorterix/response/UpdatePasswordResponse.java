/*
 * Outcome-only reply with status, message and code, read through getters and filled from JSON by
 * field name.
 */
package com.dorterix.response;

/**
 * Reply of changeUserPassword.
 */
public class UpdatePasswordResponse {

    private String status;
    private String message;
    private String code;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getCode() {
        return code;
    }
}
