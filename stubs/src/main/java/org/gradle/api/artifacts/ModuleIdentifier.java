// Stand-in for Gradle's ModuleIdentifier: group and name of a module.
package org.gradle.api.artifacts;

public interface ModuleIdentifier {
    String getGroup();

    String getName();
}
