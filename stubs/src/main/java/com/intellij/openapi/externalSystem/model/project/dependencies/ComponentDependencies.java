// Stand-in for the IntelliJ Platform's ComponentDependencies: a component's compile and runtime graphs.
package com.intellij.openapi.externalSystem.model.project.dependencies;

public class ComponentDependencies {
    private final String componentName;
    private final DependencyScopeNode compileDependenciesGraph;
    private final DependencyScopeNode runtimeDependenciesGraph;

    public ComponentDependencies(String componentName, DependencyScopeNode compile, DependencyScopeNode runtime) {
        this.componentName = componentName;
        this.compileDependenciesGraph = compile;
        this.runtimeDependenciesGraph = runtime;
    }

    public String getComponentName() {
        return componentName;
    }

    public DependencyScopeNode getCompileDependenciesGraph() {
        return compileDependenciesGraph;
    }

    public DependencyScopeNode getRuntimeDependenciesGraph() {
        return runtimeDependenciesGraph;
    }
}
