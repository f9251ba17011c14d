// Stand-in for the IntelliJ Platform's LocalHistoryAction: a named group of changes, finished when done.
package com.intellij.history;

public interface LocalHistoryAction {
    LocalHistoryAction NULL = () -> {
    };

    void finish();
}
