// Stand-in for the IntelliJ Platform's ClientProjectSession: one client's session of a project.
package com.intellij.openapi.client;

import com.intellij.codeWithMe.ClientId;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface ClientProjectSession {
    @NotNull ClientId getClientId();

    @NotNull Project getProject();

    default boolean isLocal() {
        return true;
    }
}
