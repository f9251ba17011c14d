// Stand-in for Gradle's tooling-model IdeaModule: a module as the IDE import sees it.
package org.gradle.tooling.model.idea;

import org.gradle.tooling.model.GradleProject;

import java.util.List;

public interface IdeaModule {
    String getName();

    GradleProject getGradleProject();

    List<?> getDependencies();
}
