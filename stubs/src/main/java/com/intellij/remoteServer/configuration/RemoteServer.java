// Stand-in for the IntelliJ Platform's RemoteServer: a named server of a server type with its configuration.
package com.intellij.remoteServer.configuration;

import com.intellij.remoteServer.ServerType;
import org.jetbrains.annotations.NotNull;

public interface RemoteServer<C extends ServerConfiguration> {
    @NotNull String getName();

    @NotNull ServerType<C> getType();

    @NotNull C getConfiguration();
}
