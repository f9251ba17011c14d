// Stand-in for the IntelliJ Platform's WriteExternalException: data that cannot be stored.
package com.intellij.openapi.util;

public class WriteExternalException extends RuntimeException {
    public WriteExternalException() {
    }

    public WriteExternalException(String message) {
        super(message);
    }
}
