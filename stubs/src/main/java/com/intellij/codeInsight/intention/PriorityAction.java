// Stand-in for the IntelliJ Platform's PriorityAction: where an action goes in the Alt+Enter list.
package com.intellij.codeInsight.intention;

public interface PriorityAction {
    enum Priority {
        TOP, HIGH, NORMAL, LOW, BOTTOM
    }

    Priority getPriority();
}
