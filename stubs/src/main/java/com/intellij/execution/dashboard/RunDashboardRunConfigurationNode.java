// Stand-in for the IntelliJ Platform's RunDashboardRunConfigurationNode: a run configuration as the Services view shows it.
package com.intellij.execution.dashboard;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.ui.content.Content;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RunDashboardRunConfigurationNode {
    @NotNull RunnerAndConfigurationSettings getConfigurationSettings();

    /** The run's last descriptor, null if it never ran. */
    @Nullable RunContentDescriptor getDescriptor();

    @Nullable Content getContent();
}
