// Stand-in for the IntelliJ Platform's ExecuteRunConfigurationTask: a project task that runs a run profile.
package com.intellij.task;

import com.intellij.execution.configurations.RunProfile;
import org.jetbrains.annotations.NotNull;

public interface ExecuteRunConfigurationTask extends ProjectTask {
    @NotNull RunProfile getRunProfile();
}
