/*
 * Holds an error the server answered as a number and a message, both given to the constructor. A
 * nested Gson type reads the field errors that such a message can carry.
 */
package us.elrotro.conferenceapp2.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An error answered by the server: its number ("error_no") and message.
 */
public class ServerErrorResponse {
    private int errorNumber;
    private String message;

    public ServerErrorResponse(int errorNumber, String message) {
        this.errorNumber = errorNumber;
        this.message = message;
    }

    public int getErrorNumber() {
        return errorNumber;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The field errors that a failed registration's message holds, as JSON.
     */
    public static class ErrorMessage {
        /**
         * Gson fills this from the "password" key and leaves it null when the key is absent, so
         * callers check for null before reading it.
         */
        @SerializedName("password")
        private List<String> password;

        public List<String> getPassword() {
            return password;
        }
    }
}
