// Stand-in for the IntelliJ Platform's DependencyScopeNode: the root of one scope's dependency graph.
package com.intellij.openapi.externalSystem.model.project.dependencies;

import java.util.ArrayList;
import java.util.List;

public class DependencyScopeNode implements DependencyNode {
    private final long id;
    private final String scope;
    private final List<DependencyNode> dependencies = new ArrayList<>();

    public DependencyScopeNode(long id, String scope) {
        this.id = id;
        this.scope = scope;
    }

    @Override
    public long getId() {
        return id;
    }

    public String getScope() {
        return scope;
    }

    @Override
    public ResolutionState getResolutionState() {
        return ResolutionState.RESOLVED;
    }

    @Override
    public List<DependencyNode> getDependencies() {
        return dependencies;
    }
}
