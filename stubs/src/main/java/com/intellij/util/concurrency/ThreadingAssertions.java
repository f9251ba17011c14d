// Stand-in for the IntelliJ Platform's ThreadingAssertions.
package com.intellij.util.concurrency;

import com.intellij.openapi.application.ApplicationManager;

public final class ThreadingAssertions {
    private ThreadingAssertions() {
    }

    public static void assertEventDispatchThread() {
        ApplicationManager.getApplication().assertIsDispatchThread();
    }

    public static void assertReadAccess() {
        ApplicationManager.getApplication().assertReadAccessAllowed();
    }

    public static void assertWriteAccess() {
        ApplicationManager.getApplication().assertWriteAccessAllowed();
    }
}
