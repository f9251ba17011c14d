// Stand-in for the IntelliJ Platform's DockerRegistryConfiguration: a registry's address and credentials.
package com.intellij.docker.registry;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerRegistryConfiguration {
    private final String myAddress;
    private final String myUsername;
    private final String myEmail;
    private final String myPassword;

    public DockerRegistryConfiguration(@NotNull String address, @Nullable String username, @Nullable String email,
                                       @Nullable String password) {
        myAddress = address;
        myUsername = username;
        myEmail = email;
        myPassword = password;
    }

    public @NotNull String getAddress() { return myAddress; }

    public @Nullable String getUsername() { return myUsername; }

    public @Nullable String getEmail() { return myEmail; }

    /** The password as kept for the registry. */
    public @Nullable String getPasswordSafe() { return myPassword; }
}
