// Stand-in for the IntelliJ Platform's ConsoleFilterProvider: supplies the filters of every console.
package com.intellij.execution.filters;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface ConsoleFilterProvider {
    ExtensionPointName<ConsoleFilterProvider> FILTER_PROVIDERS = ExtensionPointName.create("com.intellij.consoleFilterProvider");

    Filter @NotNull [] getDefaultFilters(@NotNull Project project);
}
