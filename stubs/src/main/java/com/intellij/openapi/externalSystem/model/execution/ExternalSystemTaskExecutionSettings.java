// Stand-in for the IntelliJ Platform's ExternalSystemTaskExecutionSettings: which tasks to run where, with which options.
package com.intellij.openapi.externalSystem.model.execution;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExternalSystemTaskExecutionSettings implements Cloneable {
    private String externalProjectPath;
    private String externalSystemIdString;
    private List<String> taskNames = new ArrayList<>();
    private String scriptParameters;
    private String vmOptions;
    private Map<String, String> env = new LinkedHashMap<>();

    public @Nullable String getExternalProjectPath() {
        return externalProjectPath;
    }

    public void setExternalProjectPath(@Nullable String externalProjectPath) {
        this.externalProjectPath = externalProjectPath;
    }

    public @Nullable String getExternalSystemIdString() {
        return externalSystemIdString;
    }

    public void setExternalSystemIdString(@Nullable String externalSystemIdString) {
        this.externalSystemIdString = externalSystemIdString;
    }

    public @NotNull List<String> getTaskNames() {
        return taskNames;
    }

    public void setTaskNames(@NotNull List<String> taskNames) {
        this.taskNames = new ArrayList<>(taskNames);
    }

    public @Nullable String getScriptParameters() {
        return scriptParameters;
    }

    public void setScriptParameters(@Nullable String scriptParameters) {
        this.scriptParameters = scriptParameters;
    }

    public @Nullable String getVmOptions() {
        return vmOptions;
    }

    public void setVmOptions(@Nullable String vmOptions) {
        this.vmOptions = vmOptions;
    }

    public @NotNull Map<String, String> getEnv() {
        return env;
    }

    public void setEnv(@NotNull Map<String, String> env) {
        this.env = new LinkedHashMap<>(env);
    }

    @Override
    public ExternalSystemTaskExecutionSettings clone() {
        ExternalSystemTaskExecutionSettings copy = new ExternalSystemTaskExecutionSettings();
        copy.externalProjectPath = externalProjectPath;
        copy.externalSystemIdString = externalSystemIdString;
        copy.taskNames = new ArrayList<>(taskNames);
        copy.scriptParameters = scriptParameters;
        copy.vmOptions = vmOptions;
        copy.env = new LinkedHashMap<>(env);
        return copy;
    }
}
