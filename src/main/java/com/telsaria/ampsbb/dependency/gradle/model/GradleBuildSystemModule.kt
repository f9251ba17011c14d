/*
 * Supplies Gradle-specific build information for a module: whether AOT tooling is configured, the
 * matching main source-set module, resolved dependencies and build properties. Dependencies and
 * properties are both read from Gradle module data found through GradleUtil and cached on the
 * config PSI element. Dependencies come first from the GradleProjectData node and otherwise from
 * the IDE's dependency graph; properties come only from GradleProjectData. Every lookup returns an
 * empty list instead of failing when the data is absent.
 */
package com.telsaria.ampsbb.dependency.gradle.model

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.dependency.gradle.model.resolve.GradleProjectData
import com.telsaria.ampsbb.model.dependency.BuildProperty
import com.telsaria.ampsbb.model.dependency.BuildSystemModule
import com.telsaria.ampsbb.model.dependency.ResolvedDependency
import com.intellij.openapi.externalSystem.model.DataNode
import com.intellij.openapi.externalSystem.model.project.ModuleData
import com.intellij.openapi.externalSystem.model.project.dependencies.ArtifactDependencyNode
import com.intellij.openapi.externalSystem.model.project.dependencies.ProjectDependencies
import com.intellij.openapi.externalSystem.model.project.dependencies.ResolutionState
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.ModificationTracker
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.createSmartPointer
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import org.jetbrains.plugins.gradle.util.GradleUtil

interface GradleBuildSystemModule : BuildSystemModule {

    /**
     * Either plugin id on its own counts as configured.
     */
    override fun isAotConfigured(): Boolean = declaredPlugins.any { it.id == "org.graalvm.buildtools.native" || it.id == "org.springframework.boot.aot" }

    override fun runAotProcessing() {
        build()
    }

    override val mainModule: Module? get() {
        // Looks up the module named after this one plus .main, so app gives app.main; the result
        // is null when no such module is registered.
        return ModuleManager.getInstance(module.project).findModuleByName(module.name + ".main")
    }

    private fun getTestModule(): Module? {
        return ModuleManager.getInstance(module.project).findModuleByName(module.name + ".test")
    }

    override val resolvedDependencies: List<ResolvedDependency> get() {
        if (isValid) {
            val psiConfig = config as PsiElement
            return CachedValuesManager.getCachedValue(psiConfig, RESOLVED_DEPENDENCIES_KEY) {
                val gradleModuleData = GradleUtil.findGradleModuleData(module)
                val dependenciesByPlugin = findDependenciesByPluginModel(gradleModuleData)
                // The elvis binds after the safe call, so the map only converts the IDE-graph
                // fallback. The plugin-model list is used as is whenever it is non-null, even when
                // it is empty.
                val dependenciesByArtifacts = dependenciesByPlugin ?: findArtifactDependenciesByIdeaModel(gradleModuleData)
                    ?.map { ResolvedDependency(it.group ?: "", it.module, it.version ?: "") }

                // When neither source produced data, the empty list is cached with EVER_CHANGED,
                // so it is recomputed on the next access. Real results stay cached until the
                // config element changes.
                if (dependenciesByArtifacts == null) {
                    CachedValueProvider.Result(emptyList(), ModificationTracker.EVER_CHANGED)
                } else {
                    CachedValueProvider.Result(dependenciesByArtifacts, config)
                }
            }
        }
        // Reached only when the module is not valid; nothing is cached in that case.
        return emptyList()
    }

    fun findArtifactDependenciesByIdeaModel(gradleModuleData: DataNode<ModuleData>?): List<ArtifactDependencyNode>? {
        // Walks every ProjectDependencies child, takes the compile graph of each component, and
        // keeps only artifact nodes that resolved, dropping other node types; the result is null
        // only when no module data was found.
        return gradleModuleData
            ?.children
            ?.filterIsInstance<DataNode<*>>()
            ?.mapNotNull { it.data as? ProjectDependencies }
            ?.flatMap { projectDependencies ->
                projectDependencies.componentsDependencies.flatMap { componentDependencies ->
                    componentDependencies.compileDependenciesGraph.dependencies
                }
            }
            ?.filterIsInstance<ArtifactDependencyNode>()
            ?.filter { it.resolutionState == ResolutionState.RESOLVED }
    }

    fun findDependenciesByPluginModel(gradleModuleData: DataNode<ModuleData>?): List<ResolvedDependency>? {
        if (gradleModuleData != null) {
            val gradleProjectDataNode = ExternalSystemApiUtil.find(gradleModuleData, GradleProjectData.KEY)
            val gradleProjectData = gradleProjectDataNode?.data
            val dependencies = gradleProjectData?.model?.dependencies
            // Missing group or version values become empty strings.
            return dependencies?.map {
                ResolvedDependency(it.groupId ?: "", it.artifactId, it.version ?: "")
            }
        }
        return null
    }

    override val properties: List<BuildProperty> get() {
        return (config as PsiElement).cachedValue {
            // If the file has no module or no Gradle data, each step yields null and the result is
            // an empty list.
            val psiFile = (config as PsiElement).createSmartPointer().element as PsiFile?
            val gradleModuleData = psiFile?.module?.let { GradleUtil.findGradleModuleData(it) }
            val gradleProjectDataNode = gradleModuleData?.let { ExternalSystemApiUtil.find(it, GradleProjectData.KEY) }
            val gradleProjectData = gradleProjectDataNode?.data
            val properties = gradleProjectData?.model?.properties
            return@cachedValue properties?.map { BuildProperty(it.name, "", it.value) } ?: emptyList()
        }
    }

    companion object {
        private val RESOLVED_DEPENDENCIES_KEY: Key<CachedValue<List<ResolvedDependency>>> =
            Key.create("GradleBuildSystemModule#resolvedDependencies")
    }
}
