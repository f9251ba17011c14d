// Stand-in for the IntelliJ Platform's StackOverflowPreventedException.
package com.intellij.openapi.util;

public class StackOverflowPreventedException extends RuntimeException {
    public StackOverflowPreventedException(String message) {
        super(message);
    }
}
