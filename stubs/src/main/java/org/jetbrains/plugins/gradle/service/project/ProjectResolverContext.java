// Stand-in for the IntelliJ Gradle plug-in's ProjectResolverContext: the models a Gradle import brought back.
package org.jetbrains.plugins.gradle.service.project;

import org.gradle.tooling.model.idea.IdeaModule;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One method only, while IntelliJ's interface has many.
 */
public interface ProjectResolverContext {
    <T> @Nullable T getExtraProject(@Nullable IdeaModule module, @NotNull Class<T> modelClazz);
}
