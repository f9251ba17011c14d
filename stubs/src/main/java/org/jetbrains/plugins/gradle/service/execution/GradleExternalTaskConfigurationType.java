// Stand-in for the IntelliJ Gradle plug-in's GradleExternalTaskConfigurationType: the run configuration type of Gradle tasks.
package org.jetbrains.plugins.gradle.service.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationTypeBase;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public final class GradleExternalTaskConfigurationType extends ConfigurationTypeBase {
    private static final GradleExternalTaskConfigurationType INSTANCE = new GradleExternalTaskConfigurationType();
    private final ConfigurationFactory myFactory;

    private GradleExternalTaskConfigurationType() {
        super("GradleRunConfiguration", "Gradle", "Runs Gradle tasks", null);
        myFactory = new ConfigurationFactory(this) {
            @Override public @NotNull RunConfiguration createTemplateConfiguration(@NotNull Project project) {
                return new GradleRunConfiguration(project, this, "");
            }

            @Override public @NotNull String getId() { return "Gradle"; }
        };
        addFactory(myFactory);
    }

    /**
     * This stub returns its own private instance, unlike the Gradle plug-in, which looks up the
     * configuration type registered with the platform.
     */
    public static @NotNull GradleExternalTaskConfigurationType getInstance() { return INSTANCE; }

    public @NotNull ConfigurationFactory getFactory() { return myFactory; }
}
