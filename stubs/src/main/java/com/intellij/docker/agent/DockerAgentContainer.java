// Stand-in for the IntelliJ Platform's Docker agent container: the daemon's description of one container (docker-java's model).
package com.intellij.docker.agent;

import com.github.dockerjava.api.model.Container;
import org.jetbrains.annotations.NotNull;

public class DockerAgentContainer {
    private final Container myContainer;

    public DockerAgentContainer(@NotNull Container container) { myContainer = container; }

    public @NotNull Container getContainer() { return myContainer; }
}
