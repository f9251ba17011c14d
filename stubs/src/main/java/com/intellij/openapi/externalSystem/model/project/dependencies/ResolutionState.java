// Stand-in for the IntelliJ Platform's dependency ResolutionState.
package com.intellij.openapi.externalSystem.model.project.dependencies;

public enum ResolutionState {
    RESOLVED, UNRESOLVED
}
