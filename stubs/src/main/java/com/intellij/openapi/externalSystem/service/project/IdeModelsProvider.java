// Stand-in for the IntelliJ Platform's IdeModelsProvider: the IDE modules that imported data maps to.
package com.intellij.openapi.externalSystem.service.project;

import com.intellij.openapi.externalSystem.model.project.ModuleData;
import com.intellij.openapi.module.Module;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IdeModelsProvider {
    Module @NotNull [] getModules();

    @Nullable Module findIdeModule(@NotNull ModuleData module);
}
