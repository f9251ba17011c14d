// Stand-in for the IntelliJ Platform's IdeaLogger: remembers the last action run (null until one has run), for error reports.
package com.intellij.idea;

/**
 * Only the field is kept; the platform's IdeaLogger is also a logger implementation.
 */
public final class IdeaLogger {
    public static volatile String ourLastActionId;

    private IdeaLogger() {
    }
}
