/*
 * Hooks into the Gradle project resolver chain to attach a GradleProjectData child to every
 * imported module node. It prefers the custom GradleProjectModel produced on the Gradle side by
 * GradleProjectModelBuilder. When that model is absent, it builds an equivalent from the standard
 * IdeaModule: external dependencies with coordinates, the build script path and no properties. It
 * then hands control to the next resolver in the chain.
 */
package com.telsaria.ampsbb.dependency.gradle.model.resolve

import com.google.common.collect.Sets
import com.intellij.openapi.externalSystem.model.DataNode
import com.intellij.openapi.externalSystem.model.project.ModuleData
import org.gradle.tooling.model.ExternalDependency
import org.gradle.tooling.model.idea.IdeaModule
import org.jetbrains.plugins.gradle.service.project.AbstractProjectResolverExtension

class GradleProjectResolverExtension : AbstractProjectResolverExtension() {

    override fun getExtraProjectModelClasses(): Set<Class<*>> {
        // The same two classes are declared both as extra model classes and as tooling extension
        // classes, so the model can be requested and its builder is available on the Gradle side.
        return Sets.newHashSet(GradleProjectModel::class.java, GradleProjectModelBuilder::class.java)
    }

    override fun getToolingExtensionsClasses(): Set<Class<*>> {
        return Sets.newHashSet(GradleProjectModel::class.java, GradleProjectModelBuilder::class.java)
    }

    override fun populateModuleExtraModels(gradleModule: IdeaModule, ideModule: DataNode<ModuleData>) {
        val model = getOrCreateModel(gradleModule)
        val projectData = GradleProjectData().apply {
            setOwner((ideModule.data as ModuleData).owner)
            this.model = model
        }
        ideModule.createChild(GradleProjectData.KEY, projectData)
        // Must be called so that resolvers later in the chain also contribute their models.
        nextResolver.populateModuleExtraModels(gradleModule, ideModule)
    }

    private fun getOrCreateModel(gradleModule: IdeaModule): GradleProjectModel {
        // Null here means the Gradle side produced no custom model for this module, which triggers
        // the fallback below.
        val pluginGradleProject =
            resolverCtx.getExtraProject(gradleModule, GradleProjectModel::class.java)
        if (pluginGradleProject != null) {
            return pluginGradleProject
        }
        // Keeps only external dependencies that have a module version. Dependencies without
        // group/name/version coordinates, and non-external ones such as module dependencies, are
        // dropped.
        val gradleDependencies = gradleModule.dependencies.filterIsInstance<ExternalDependency>()
            .mapNotNull {
                val moduleVersion = it.gradleModuleVersion
                if (moduleVersion != null) {
                    val group = moduleVersion.group
                    val module = moduleVersion.name
                    GradleResolvedDependencyImpl(
                        groupId = group,
                        artifactId = module,
                        version = moduleVersion.version
                    )
                } else {
                    null
                }
            }
        val name = gradleModule.name
        val gradleProject = gradleModule.gradleProject
        // Falls back to an empty string when the project or its build script file is unknown.
        val buildFilePath = gradleProject?.buildScript?.sourceFile?.absolutePath ?: ""

        return GradleProjectModelImpl(
            moduleName = name,
            buildFilePath = buildFilePath,
            dependencies = gradleDependencies,
            properties = emptyList()
        )
    }
}
