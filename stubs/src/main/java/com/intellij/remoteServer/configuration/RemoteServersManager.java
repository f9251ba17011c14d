// Stand-in for the IntelliJ Platform's RemoteServersManager: the servers the user set up (kept in memory).
package com.intellij.remoteServer.configuration;

import com.intellij.remoteServer.ServerType;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteServersManager {
    private static final RemoteServersManager INSTANCE = new RemoteServersManager();
    private final List<RemoteServer<?>> myServers = new CopyOnWriteArrayList<>();

    public static @NotNull RemoteServersManager getInstance() { return INSTANCE; }

    public @NotNull List<RemoteServer<?>> getServers() { return new ArrayList<>(myServers); }

    /** The servers of that type, in the order they were added. */
    @SuppressWarnings("unchecked")
    public <C extends ServerConfiguration> @NotNull List<RemoteServer<C>> getServers(@NotNull ServerType<C> type) {
        List<RemoteServer<C>> result = new ArrayList<>();
        for (RemoteServer<?> server : myServers) if (server.getType() == type) result.add((RemoteServer<C>) server);
        return result;
    }

    public <C extends ServerConfiguration> @NotNull RemoteServer<C> createServer(@NotNull ServerType<C> type, @NotNull String name) {
        C configuration = type.createDefaultConfiguration();
        return new RemoteServer<>() {
            @Override public @NotNull String getName() { return name; }

            @Override public @NotNull ServerType<C> getType() { return type; }

            @Override public @NotNull C getConfiguration() { return configuration; }
        };
    }

    public void addServer(@NotNull RemoteServer<?> server) { myServers.add(server); }

    public void removeServer(@NotNull RemoteServer<?> server) { myServers.remove(server); }

    public RemoteServer<?> findByName(@NotNull String name, @NotNull ServerType<?> type) {
        for (RemoteServer<?> server : myServers) if (server.getType() == type && server.getName().equals(name)) return server;
        return null;
    }
}
