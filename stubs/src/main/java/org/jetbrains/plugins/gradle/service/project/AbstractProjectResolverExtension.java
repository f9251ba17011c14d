// Stand-in for the IntelliJ Gradle plug-in's AbstractProjectResolverExtension: a chain link that passes work on.
package org.jetbrains.plugins.gradle.service.project;

import com.intellij.openapi.externalSystem.model.DataNode;
import com.intellij.openapi.externalSystem.model.project.ModuleData;
import org.gradle.tooling.model.idea.IdeaModule;
import org.jetbrains.annotations.NotNull;

import java.util.Set;

public abstract class AbstractProjectResolverExtension implements GradleProjectResolverExtension {
    protected ProjectResolverContext resolverCtx;
    protected GradleProjectResolverExtension nextResolver;

    @Override
    public void setProjectResolverContext(@NotNull ProjectResolverContext projectResolverContext) {
        resolverCtx = projectResolverContext;
    }

    @Override
    public void setNext(@NotNull GradleProjectResolverExtension next) {
        nextResolver = next;
    }

    public GradleProjectResolverExtension getNext() {
        return nextResolver;
    }

    @Override
    public @NotNull Set<Class<?>> getExtraProjectModelClasses() {
        return Set.of();
    }

    @Override
    public @NotNull Set<Class<?>> getToolingExtensionsClasses() {
        return Set.of();
    }

    @Override
    public void populateModuleExtraModels(@NotNull IdeaModule gradleModule, @NotNull DataNode<ModuleData> ideModule) {
        if (nextResolver != null) nextResolver.populateModuleExtraModels(gradleModule, ideModule);
    }
}
