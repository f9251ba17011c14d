// Stand-in for the IntelliJ Platform's DeployToServerConfigurationType: the run configuration type of a server type, a factory per source type.
package com.intellij.remoteServer.impl.configuration.deployment;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationTypeBase;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.configuration.deployment.DeploymentSourceType;
import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;

public class DeployToServerConfigurationType extends ConfigurationTypeBase {
    private final ServerType<?> myServerType;
    private final Map<String, ConfigurationFactory> myFactories = new HashMap<>();

    public DeployToServerConfigurationType(@NotNull ServerType<?> serverType) {
        // The type gets no description and no icon in this stub, while the platform's
        // configuration type takes its icon from the server type.
        super(serverType.getId() + "-deploy", serverType.getPresentableName(), null, null);
        myServerType = serverType;
    }

    public @NotNull ServerType<?> getServerType() { return myServerType; }

    /** The factory of configurations that deploy sources of that type (made on first request). */
    public synchronized @NotNull ConfigurationFactory getFactoryForType(@NotNull DeploymentSourceType<?> sourceType) {
        return myFactories.computeIfAbsent(sourceType.getId(), id -> {
            ConfigurationFactory factory = new ConfigurationFactory(this) {
                @Override public @NotNull RunConfiguration createTemplateConfiguration(@NotNull Project project) {
                    return new DeployToServerRunConfiguration<>(project, this, "", myServerType);
                }

                @Override public @NotNull String getId() { return id; }
            };
            addFactory(factory);
            return factory;
        });
    }
}
