// Stand-in for the IntelliJ Platform's ActionManagerEx.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.ActionManager;
import org.jetbrains.annotations.NotNull;

public abstract class ActionManagerEx extends ActionManager {
    public static @NotNull ActionManagerEx getInstanceEx() {
        return (ActionManagerEx) ActionManager.getInstance();
    }
}
