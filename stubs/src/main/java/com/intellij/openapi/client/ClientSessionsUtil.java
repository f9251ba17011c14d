// Stand-in for the IntelliJ Platform's ClientSessionsUtil: the stand-in host has one, local session per project.
package com.intellij.openapi.client;

import com.intellij.codeWithMe.ClientId;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ClientSessionsUtil {
    private ClientSessionsUtil() {
    }

    public static @Nullable ClientProjectSession getCurrentSession(@NotNull Project project) {
        return new ClientProjectSession() {
            @Override
            public @NotNull ClientId getClientId() {
                return ClientId.getOwnerId();
            }

            @Override
            public @NotNull Project getProject() {
                return project;
            }
        };
    }
}
