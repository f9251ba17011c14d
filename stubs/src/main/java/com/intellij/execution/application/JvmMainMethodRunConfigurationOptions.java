// Stand-in for the IntelliJ Platform's JvmMainMethodRunConfigurationOptions: the stored options of a Java main-class run.
package com.intellij.execution.application;

import com.intellij.execution.configurations.ModuleBasedConfigurationOptions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class JvmMainMethodRunConfigurationOptions extends ModuleBasedConfigurationOptions {
    private String mainClassName;
    private String vmParameters;
    private String programParameters;
    private String workingDirectory;
    private String alternativeJrePath;
    private boolean alternativeJrePathEnabled;
    private boolean includeProvidedScope;
    private boolean passParentEnvs = true;
    private Map<String, String> envs = new LinkedHashMap<>();
    private List<String> envFilePaths = new ArrayList<>();
    private String redirectInputPath;

    private <T> T changed(T old, T value) {
        if (!Objects.equals(old, value)) incrementModificationCount();
        return value;
    }

    public @Nullable String getMainClassName() { return mainClassName; }
    public void setMainClassName(@Nullable String value) { mainClassName = changed(mainClassName, value); }

    public @Nullable String getVmParameters() { return vmParameters; }
    public void setVmParameters(@Nullable String value) { vmParameters = changed(vmParameters, value); }

    public @Nullable String getProgramParameters() { return programParameters; }
    public void setProgramParameters(@Nullable String value) { programParameters = changed(programParameters, value); }

    public @Nullable String getWorkingDirectory() { return workingDirectory; }
    public void setWorkingDirectory(@Nullable String value) { workingDirectory = changed(workingDirectory, value); }

    public @Nullable String getAlternativeJrePath() { return alternativeJrePath; }
    public void setAlternativeJrePath(@Nullable String value) { alternativeJrePath = changed(alternativeJrePath, value); }

    public boolean isAlternativeJrePathEnabled() { return alternativeJrePathEnabled; }
    public void setAlternativeJrePathEnabled(boolean value) { alternativeJrePathEnabled = changed(alternativeJrePathEnabled, value); }

    public boolean isIncludeProvidedScope() { return includeProvidedScope; }
    public void setIncludeProvidedScope(boolean value) { includeProvidedScope = changed(includeProvidedScope, value); }

    public boolean isPassParentEnv() { return passParentEnvs; }
    public void setPassParentEnv(boolean value) { passParentEnvs = changed(passParentEnvs, value); }

    public @NotNull Map<String, String> getEnv() { return envs; }
    public void setEnv(@NotNull Map<String, String> value) { envs = changed(envs, new LinkedHashMap<>(value)); }

    public @NotNull List<String> getEnvFilePaths() { return envFilePaths; }
    public void setEnvFilePaths(@NotNull List<String> value) { envFilePaths = changed(envFilePaths, new ArrayList<>(value)); }

    public @Nullable String getRedirectInputPath() { return redirectInputPath; }
    public void setRedirectInputPath(@Nullable String value) { redirectInputPath = changed(redirectInputPath, value); }
}
