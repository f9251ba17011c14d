// Stand-in for the IntelliJ Platform's MavenRunnerSettings: VM options and environment of a Maven run.
package org.jetbrains.idea.maven.execution;

import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashMap;
import java.util.Map;

public class MavenRunnerSettings implements Cloneable {
    private String vmOptions = "";
    private Map<String, String> environmentProperties = new LinkedHashMap<>();

    public @NotNull String getVmOptions() {
        return vmOptions;
    }

    public void setVmOptions(@NotNull String vmOptions) {
        this.vmOptions = vmOptions;
    }

    public @NotNull Map<String, String> getEnvironmentProperties() {
        return environmentProperties;
    }

    public void setEnvironmentProperties(@NotNull Map<String, String> environmentProperties) {
        this.environmentProperties = new LinkedHashMap<>(environmentProperties);
    }

    @Override
    public MavenRunnerSettings clone() {
        MavenRunnerSettings copy = new MavenRunnerSettings();
        copy.vmOptions = vmOptions;
        copy.environmentProperties = new LinkedHashMap<>(environmentProperties);
        return copy;
    }
}
