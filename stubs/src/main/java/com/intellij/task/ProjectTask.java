// Stand-in for the IntelliJ Platform's ProjectTask: a unit of build work.
package com.intellij.task;

import org.jetbrains.annotations.NotNull;

public interface ProjectTask {
    @NotNull String getPresentableName();
}
