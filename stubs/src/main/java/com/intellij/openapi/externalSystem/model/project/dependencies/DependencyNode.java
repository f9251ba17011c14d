// Stand-in for the IntelliJ Platform's DependencyNode: a node of a dependency graph.
package com.intellij.openapi.externalSystem.model.project.dependencies;

import java.util.List;

public interface DependencyNode {
    long getId();

    ResolutionState getResolutionState();

    List<DependencyNode> getDependencies();
}
