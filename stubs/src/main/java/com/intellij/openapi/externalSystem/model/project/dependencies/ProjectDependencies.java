// Stand-in for the IntelliJ Platform's ProjectDependencies: the dependency graphs of a module's components.
package com.intellij.openapi.externalSystem.model.project.dependencies;

import java.util.ArrayList;
import java.util.List;

public class ProjectDependencies {
    private final List<ComponentDependencies> componentsDependencies = new ArrayList<>();

    public List<ComponentDependencies> getComponentsDependencies() {
        return componentsDependencies;
    }

    public void add(ComponentDependencies dependencies) {
        componentsDependencies.add(dependencies);
    }
}
