// Stand-in for the IntelliJ Platform's HighPriorityAction.
package com.intellij.codeInsight.intention;

public interface HighPriorityAction extends PriorityAction {
    @Override
    default Priority getPriority() {
        return Priority.HIGH;
    }
}
