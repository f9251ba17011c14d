/*
 * Maps each IDE module of the project to one build module. Gradle-aware modules become
 * GradleHModule, and source set modules are folded into their parent project's module by name.
 * Modules known to an already created Maven manager become MavenHModule, and all other modules
 * become PlainHModule. The project service comes from getInstance, and modules passes every IDE
 * module through getHModule, then drops the duplicates.
 */
package com.telsaria.ampintellij.module

import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import org.jetbrains.idea.maven.project.MavenProjectsManager
import org.jetbrains.plugins.gradle.util.GradleConstants

/** The project's modules of the build ([HModule]), found from its IDE modules. */
class HModuleManager(private val project: Project) {

    /** One per module of the build, in the order of the IDE modules. */
    val modules: List<HModule>
        get() = ModuleManager.getInstance(project).modules.map { getHModule(it) }.distinct()

    /** The module of the build that the IDE module belongs to: a Gradle source set module gives its project's. */
    fun getHModule(module: Module): HModule {
        // Gradle is checked first, so a Gradle-aware module never reaches the Maven check.
        if (ExternalSystemApiUtil.isExternalSystemAwareModule(GradleConstants.SYSTEM_ID, module)) {
            val root = if (ExternalSystemApiUtil.getExternalModuleType(module) == SOURCE_SET_TYPE) {
                // A source set module named "app.main" gives "app". If no module has that name,
                // the source set module itself is used.
                findModule(module.name.substringBeforeLast('.')) ?: module
            } else module
            return GradleHModule(project, root)
        }
        // getInstanceIfCreated does not create the Maven manager, so in a project where it was
        // never created the module falls through to PlainHModule.
        val maven = MavenProjectsManager.getInstanceIfCreated(project)
        if (maven != null && maven.findProject(module) != null) return MavenHModule(project, module)
        return PlainHModule(project, module)
    }

    internal fun findModule(name: String): Module? = ModuleManager.getInstance(project).findModuleByName(name)

    companion object {
        private const val SOURCE_SET_TYPE = "sourceSet"

        @JvmStatic
        fun getInstance(project: Project): HModuleManager = project.getService(HModuleManager::class.java)
    }
}
