// Stand-in for the IntelliJ Platform's IncorrectOperationException: a PSI change that cannot be made.
package com.intellij.util;

public class IncorrectOperationException extends RuntimeException {
    public IncorrectOperationException() {
    }

    public IncorrectOperationException(String message) {
        super(message);
    }

    public IncorrectOperationException(Throwable cause) {
        super(cause);
    }

    public IncorrectOperationException(String message, Throwable cause) {
        super(message, cause);
    }
}
