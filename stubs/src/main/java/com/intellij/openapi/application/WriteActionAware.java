// Stand-in for the IntelliJ Platform's WriteActionAware: says whether an action runs inside a write action.
package com.intellij.openapi.application;

public interface WriteActionAware {
    default boolean startInWriteAction() {
        return true;
    }
}
