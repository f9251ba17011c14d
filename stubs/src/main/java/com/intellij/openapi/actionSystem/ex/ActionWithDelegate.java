// Stand-in for the IntelliJ Platform's ActionWithDelegate: an action that runs another.
package com.intellij.openapi.actionSystem.ex;

import org.jetbrains.annotations.NotNull;

public interface ActionWithDelegate<T> {
    @NotNull T getDelegate();
}
