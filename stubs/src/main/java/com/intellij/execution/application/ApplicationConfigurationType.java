// Stand-in for the IntelliJ Platform's ApplicationConfigurationType: the type (and factory) of Java main-class runs.
package com.intellij.execution.application;

import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.SimpleConfigurationType;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NotNullLazyValue;
import org.jetbrains.annotations.NotNull;

public class ApplicationConfigurationType extends SimpleConfigurationType {
    private static final ApplicationConfigurationType UNREGISTERED = new ApplicationConfigurationType();

    public ApplicationConfigurationType() {
        super("Application", "Application", "Java application run configuration", NotNullLazyValue.createValue(() -> AllIcons.Actions.Execute));
    }

    @Override
    public @NotNull RunConfiguration createTemplateConfiguration(@NotNull Project project) {
        return new ApplicationConfiguration("", project, this);
    }

    /** The registered type, or one of its own when plugin.xml registers none. */
    public static @NotNull ApplicationConfigurationType getInstance() {
        for (ConfigurationType type : ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList()) {
            if (type instanceof ApplicationConfigurationType application) return application;
        }
        // The platform's getInstance throws when no such type is registered, but this stub never
        // fails.
        return UNREGISTERED;
    }
}
