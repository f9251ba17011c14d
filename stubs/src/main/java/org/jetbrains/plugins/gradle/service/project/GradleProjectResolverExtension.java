// Stand-in for the IntelliJ Gradle plug-in's GradleProjectResolverExtension: one link of the Gradle import chain.
package org.jetbrains.plugins.gradle.service.project;

import com.intellij.openapi.externalSystem.model.DataNode;
import com.intellij.openapi.externalSystem.model.project.ModuleData;
import com.intellij.openapi.extensions.ExtensionPointName;
import org.gradle.tooling.model.idea.IdeaModule;
import org.jetbrains.annotations.NotNull;

import java.util.Set;

/**
 * Declares only a few methods of IntelliJ's interface, which has many more, such as
 * populateProjectExtraModels and createModule.
 */
public interface GradleProjectResolverExtension {
    ExtensionPointName<GradleProjectResolverExtension> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.gradle.projectResolve");

    void setProjectResolverContext(@NotNull ProjectResolverContext projectResolverContext);

    void setNext(@NotNull GradleProjectResolverExtension projectResolverExtension);

    @NotNull Set<Class<?>> getExtraProjectModelClasses();

    @NotNull Set<Class<?>> getToolingExtensionsClasses();

    void populateModuleExtraModels(@NotNull IdeaModule gradleModule, @NotNull DataNode<ModuleData> ideModule);
}
