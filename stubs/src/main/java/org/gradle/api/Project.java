// Stand-in for Gradle's Project as a model builder sees it: name, build file, properties, configurations.
package org.gradle.api;

import org.gradle.api.artifacts.Configuration;

import java.io.File;
import java.util.Map;

public interface Project {
    String getName();

    File getBuildFile();

    Map<String, ?> getProperties();

    Iterable<Configuration> getConfigurations();
}
