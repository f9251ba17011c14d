// Stand-in for the IntelliJ Platform's ArtifactDependencyNode: a dependency on a published artifact.
package com.intellij.openapi.externalSystem.model.project.dependencies;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class ArtifactDependencyNode implements DependencyNode {
    private final long id;
    private final String group;
    private final String module;
    private final String version;
    private ResolutionState resolutionState = ResolutionState.RESOLVED;
    private final List<DependencyNode> dependencies = new ArrayList<>();

    public ArtifactDependencyNode(long id, @Nullable String group, @NotNull String module, @Nullable String version) {
        this.id = id;
        this.group = group;
        this.module = module;
        this.version = version;
    }

    @Override
    public long getId() {
        return id;
    }

    public @Nullable String getGroup() {
        return group;
    }

    public @NotNull String getModule() {
        return module;
    }

    public @Nullable String getVersion() {
        return version;
    }

    @Override
    public ResolutionState getResolutionState() {
        return resolutionState;
    }

    public void setResolutionState(ResolutionState resolutionState) {
        this.resolutionState = resolutionState;
    }

    @Override
    public List<DependencyNode> getDependencies() {
        return dependencies;
    }
}
