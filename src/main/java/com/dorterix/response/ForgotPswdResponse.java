/*
 * Carries the status, message and code of the password-reset reply and nothing else.
 */
package com.dorterix.response;

/**
 * Reply of forgotPassword.
 */
public class ForgotPswdResponse {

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
