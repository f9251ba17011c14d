// Stand-in for the IntelliJ Platform's ConfigurablesPatcher: changes the list of settings pages before it shows.
package com.intellij.ide.actions;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface ConfigurablesPatcher {
    ExtensionPointName<ConfigurablesPatcher> EP_NAME = ExtensionPointName.create("com.intellij.configurablesPatcher");

    void modifyOriginalConfigurablesList(@NotNull List<Configurable> originalConfigurables, @Nullable Project project);
}
