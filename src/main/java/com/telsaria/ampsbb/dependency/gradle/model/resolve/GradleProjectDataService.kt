/*
 * Applies imported GradleProjectData nodes to IDE modules once an external-system import succeeds.
 * For each imported node, it finds the parent module and stores the Gradle model on it. For
 * modules that are not source-set children, it also builds a BuildSystemModule from the build file
 * and records that file's path in GradleModulesStateConfig. Module user data is the shared cache.
 * When indexing allows, it tells listeners that Spring Boot modules may have been detected.
 */
package com.telsaria.ampsbb.dependency.gradle.model.resolve

import com.telsaria.ampsbb.dependency.gradle.model.GradleBuildSystemProvider
import com.telsaria.ampsbb.model.dependency.SpringBootDetectedListener
import com.intellij.openapi.externalSystem.model.DataNode
import com.intellij.openapi.externalSystem.model.project.ModuleData
import com.intellij.openapi.externalSystem.model.project.ProjectData
import com.intellij.openapi.externalSystem.service.project.IdeModelsProvider
import com.intellij.openapi.externalSystem.service.project.IdeModifiableModelsProvider
import com.intellij.openapi.externalSystem.service.project.manage.AbstractProjectDataService
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.removeUserData
import com.intellij.openapi.vfs.LocalFileSystem
import java.nio.file.Paths

class GradleProjectDataService : AbstractProjectDataService<GradleProjectData, Project>() {

    /**
     * Binds this service to nodes created under GradleProjectData.KEY.
     */
    override fun getTargetDataKey() = GradleProjectData.KEY

    override fun importData(
        toImport: Collection<DataNode<GradleProjectData>>,
        projectData: ProjectData?,
        project: Project,
        modelsProvider: IdeModifiableModelsProvider
    ) {
        // Nothing is written during the import phase; all work happens in onSuccessImport.
        if (projectData == null || toImport.isEmpty()) return
    }

    override fun onSuccessImport(
        imported: Collection<DataNode<GradleProjectData>>,
        projectData: ProjectData?,
        project: Project,
        modelsProvider: IdeModelsProvider
    ) {
        // A missing project or an empty import leaves all cached module data as it was.
        if (projectData == null || imported.isEmpty()) return

        val modulesStateConfig = GradleModulesStateConfig.getInstance(project)

        // Remove old cached values, they will be re-added for the relevant modules
        for (module in modelsProvider.modules) {
            module.putUserData(GradleBuildSystemProvider.GRADLE_BUILD_SYSTEM_KEY, null)
        }

        for (importedNode in imported) {
            // A node whose parent is not a module node is skipped.
            val moduleNode = importedNode.parent as? DataNode<ModuleData> ?: continue
            val module = modelsProvider.findIdeModule(moduleNode.data) ?: continue
            module.removeUserData(GradleBuildSystemProvider.GRADLE_BUILD_SYSTEM_KEY)

            val gradleProjectData = importedNode.data
            // Without a model the module keeps no Gradle data at all. The model is stored before
            // the checks below, so even skipped source-set modules receive it.
            val moduleModel = gradleProjectData.model ?: continue
            val buildFilePath = moduleModel.buildFilePath
            module.putUserData(GradleBuildSystemProvider.GRADLE_MODEL_KEY, moduleModel)

            // The build file must exist in the local VFS; otherwise the model stays attached but
            // no build system module or config path is recorded.
            val buildFile = LocalFileSystem.getInstance().findFileByNioFile(Paths.get(buildFilePath)) ?: continue

            val moduleName = module.name
            // Skips modules that have an external module type or whose names end in a source-set
            // suffix. For example, "app.main" and "app.aotTest" are skipped while "app" continues.
            if (ExternalSystemApiUtil.getExternalModuleType(module) != null ||
                moduleName.endsWith(".main") ||
                moduleName.endsWith(".test") ||
                moduleName.endsWith(".aot") ||
                moduleName.endsWith(".aotTest")
            ) {
                continue
            }

            // Only when a build system module can be created are both the config path and the
            // cache entry written, so they stay consistent.
            val buildSystemModule = GradleBuildSystemProvider.createBuildSystemModule(project, buildFile, module) ?: continue
            modulesStateConfig.setBuildConfigPath(module, buildFilePath)
            module.putUserData(GradleBuildSystemProvider.GRADLE_BUILD_SYSTEM_KEY, buildSystemModule)
        }
        // Deferred until indexing finishes, so listeners run in smart mode after all modules have
        // been updated.
        DumbService.getInstance(project).smartInvokeLater {
            project.messageBus.syncPublisher(SpringBootDetectedListener.TOPIC).onSpringBootModuleDetected()
        }
    }
}
