// Stand-in for Gradle's ModuleComponentIdentifier: a component from a module repository.
package org.gradle.api.artifacts.component;

import org.gradle.api.artifacts.ModuleIdentifier;

public interface ModuleComponentIdentifier extends ComponentIdentifier {
    ModuleIdentifier getModuleIdentifier();

    String getVersion();
}
