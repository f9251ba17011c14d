// Stand-in for the IntelliJ Platform's CommonProgramRunConfigurationParameters: program arguments, working directory and environment of a run.
package com.intellij.execution;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

public interface CommonProgramRunConfigurationParameters {
    @NotNull Project getProject();

    @Nullable String getProgramParameters();

    void setProgramParameters(@Nullable String value);

    @Nullable String getWorkingDirectory();

    void setWorkingDirectory(@Nullable String value);

    @NotNull Map<String, String> getEnvs();

    void setEnvs(@NotNull Map<String, String> envs);

    boolean isPassParentEnvs();

    void setPassParentEnvs(boolean passParentEnvs);
}
