// Stand-in for the IntelliJ JUnit plug-in's JUnitConfigurationType: the run configuration type of JUnit tests.
package com.intellij.execution.junit;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationTypeBase;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class JUnitConfigurationType extends ConfigurationTypeBase {
    public JUnitConfigurationType() {
        // Passes no icon, unlike the JUnit plug-in, whose type shows the JUnit icon.
        super("JUnit", "JUnit", "Runs JUnit tests", null);
        addFactory(new ConfigurationFactory(this) {
            @Override public @NotNull RunConfiguration createTemplateConfiguration(@NotNull Project project) {
                return new JUnitConfiguration("", project, this);
            }

            @Override public @NotNull String getId() { return "JUnit"; }
        });
    }
}
