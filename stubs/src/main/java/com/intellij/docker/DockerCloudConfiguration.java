// Stand-in for the IntelliJ Platform's DockerCloudConfiguration: how to reach a Docker daemon (API URL, connection configurator).
package com.intellij.docker;

import com.intellij.remoteServer.configuration.ServerConfiguration;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerCloudConfiguration extends ServerConfiguration {
    private String myApiUrl = "";
    private String myCustomConfiguratorId;

    public @NotNull String getApiUrl() { return myApiUrl; }

    public void setApiUrl(@NotNull String apiUrl) { myApiUrl = apiUrl; }

    public @Nullable String getCustomConfiguratorId() { return myCustomConfiguratorId; }

    public void setCustomConfiguratorId(@Nullable String id) { myCustomConfiguratorId = id; }
}
