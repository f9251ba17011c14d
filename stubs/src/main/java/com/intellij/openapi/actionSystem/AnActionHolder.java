// Stand-in for the IntelliJ Platform's AnActionHolder: something (a list item) that holds an action.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

public interface AnActionHolder {
    @NotNull AnAction getAction();
}
