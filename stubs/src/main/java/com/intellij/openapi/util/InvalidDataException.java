// Stand-in for the IntelliJ Platform's InvalidDataException: stored data that cannot be read.
package com.intellij.openapi.util;

/**
 * Unchecked here, while the platform's class extends Exception.
 */
public class InvalidDataException extends RuntimeException {
    public InvalidDataException() {
    }

    public InvalidDataException(String message) {
        super(message);
    }

    public InvalidDataException(Throwable cause) {
        super(cause);
    }
}
