// Stand-in for the IntelliJ Platform's StubTextInconsistencyException: an index entry that no longer matches a file's text.
package com.intellij.psi.stubs;

public class StubTextInconsistencyException extends RuntimeException {
    public StubTextInconsistencyException(String message) {
        super(message);
    }
}
