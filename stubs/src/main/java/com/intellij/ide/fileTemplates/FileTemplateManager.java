// Stand-in for the IntelliJ Platform's FileTemplateManager: the templates a plug-in ships, by kind and name.
package com.intellij.ide.fileTemplates;

import com.intellij.ide.fileTemplates.impl.FileTemplateManagerImpl;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Properties;

public abstract class FileTemplateManager {
    public static final String DEFAULT_TEMPLATES_CATEGORY = "Default";
    public static final String INTERNAL_TEMPLATES_CATEGORY = "Internal";
    public static final String J2EE_TEMPLATES_CATEGORY = "J2EE";
    public static final String CODE_TEMPLATES_CATEGORY = "Code";

    public static @NotNull FileTemplateManager getInstance(@NotNull Project project) {
        return project.getService(FileTemplateManagerImpl.class);
    }

    public abstract @NotNull Properties getDefaultProperties();

    public abstract @NotNull FileTemplate getInternalTemplate(@NotNull String templateName);

    public abstract @NotNull FileTemplate getJ2eeTemplate(@NotNull String templateName);

    public abstract @NotNull FileTemplate getCodeTemplate(@NotNull String templateName);

    public abstract @Nullable FileTemplate getTemplate(@NotNull String templateName);

    public abstract FileTemplate @NotNull [] getAllTemplates();

    public abstract @NotNull FileTemplate addTemplate(@NotNull String name, @NotNull String extension);
}
