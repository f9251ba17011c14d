/*
 * Editable copy of a Gradle build-system module. properties are copied item by item from the
 * source on first access, so editing the list leaves the source's list unchanged. mainModule is
 * found by looking up the module's name plus ".main", so it is null when no such module exists.
 * The other overrides call the GradleBuildSystemModule implementations directly instead of the
 * MutableBuildSystemModule ones.
 */
package com.telsaria.ampsbb.dependency.gradle.model

import com.telsaria.ampsbb.model.dependency.BuildProperty
import com.telsaria.ampsbb.model.dependency.MutableBuildSystemModule
import com.telsaria.ampsbb.model.dependency.ResolvedDependency
import com.intellij.openapi.externalSystem.model.DataNode
import com.intellij.openapi.externalSystem.model.project.ModuleData
import com.intellij.openapi.externalSystem.model.project.dependencies.ArtifactDependencyNode
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager

abstract class GradleMutableBuildSystemModule(source: GradleBuildSystemModule) : GradleBuildSystemModule, MutableBuildSystemModule(source) {
    override val properties: MutableList<BuildProperty> by lazy { source.properties.map { it.copy() }.toMutableList() }

    override val mainModule: Module?
        get() = ModuleManager.getInstance(module.project).findModuleByName(module.name + ".main")

    /**
     * Because both supertypes declare this member, Kotlin needs an explicit choice, and
     * super<GradleBuildSystemModule> picks the Gradle interface's implementation; the methods
     * below resolve the same way.
     */
    override val resolvedDependencies: List<ResolvedDependency>
        get() = super<GradleBuildSystemModule>.resolvedDependencies

    override fun isAotConfigured(): Boolean {
        return super<GradleBuildSystemModule>.isAotConfigured()
    }

    override fun runAotProcessing() {
        super<GradleBuildSystemModule>.runAotProcessing()
    }

    override fun findArtifactDependenciesByIdeaModel(gradleModuleData: DataNode<ModuleData>?): List<ArtifactDependencyNode>? {
        return super<GradleBuildSystemModule>.findArtifactDependenciesByIdeaModel(gradleModuleData)
    }

    override fun findDependenciesByPluginModel(gradleModuleData: DataNode<ModuleData>?): List<ResolvedDependency>? {
        return super<GradleBuildSystemModule>.findDependenciesByPluginModel(gradleModuleData)
    }
}
