/*
 * Unchecked exception that carries an optional description and a flag saying whether a
 * notification should be shown; the flag stays true unless the message-and-boolean constructor
 * clears it.
 */
package com.telsaria.ampjpb.exceptions;

public class SilentException extends RuntimeException {

    private String description;
    private boolean isShowNotification = true;

    public SilentException(String message) {
        super(message);
    }

    public SilentException(String message, boolean isShowNotification) {
        super(message);
        this.isShowNotification = isShowNotification;
    }

    public SilentException(String message, String description) {
        super(message);
        this.description = description;
    }

    /**
     * Null unless the exception was built with the message-and-description constructor.
     */
    public String getDescription() {
        return description;
    }

    public boolean isShowNotification() {
        return isShowNotification;
    }
}
