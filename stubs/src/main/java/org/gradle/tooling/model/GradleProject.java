// Stand-in for Gradle's tooling-model GradleProject: a project and its build script.
package org.gradle.tooling.model;

public interface GradleProject {
    GradleScript getBuildScript();
}
