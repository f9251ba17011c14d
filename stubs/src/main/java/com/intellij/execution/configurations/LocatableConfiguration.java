// Stand-in for the IntelliJ Platform's LocatableConfiguration: a configuration whose name can be generated.
package com.intellij.execution.configurations;

import org.jetbrains.annotations.Nullable;

public interface LocatableConfiguration extends RunConfiguration {
    boolean isGeneratedName();

    @Nullable String suggestedName();
}
