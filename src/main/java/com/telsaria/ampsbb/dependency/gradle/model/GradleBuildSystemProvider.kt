/*
 * Caches a Gradle build-system model for each IDE module in the module's user data and rebuilds it
 * on demand. getBuildSystem returns the cached model while it is valid; otherwise it calls
 * tryInitializeBuildSystemModules. That method only works once the project-level modules config is
 * marked initialized. It resolves each non-external module's stored build-config path to a file,
 * builds a model from that file's PSI, and stores it on the matching modules. On first open, the
 * startup activity only sets the initialized flag and, for Gradle projects, schedules a refresh.
 * On later opens it fills the cache directly.
 */
package com.telsaria.ampsbb.dependency.gradle.model

import com.telsaria.ampintellij.util.nameWithoutPrefix
import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampsbb.dependency.gradle.model.resolve.GradleBuildSystemFactory
import com.telsaria.ampsbb.dependency.gradle.model.resolve.GradleModulesStateConfig
import com.telsaria.ampsbb.dependency.gradle.model.resolve.GradleProjectModel
import com.telsaria.ampsbb.model.dependency.BuildSystemModule
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.externalSystem.importing.ImportSpecBuilder
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil
import com.intellij.openapi.externalSystem.util.ExternalSystemUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.util.concurrency.AppExecutorUtil
import org.jetbrains.plugins.gradle.util.GradleConstants
import java.nio.file.Paths

class GradleBuildSystemProvider : BuildSystemModuleProvider {
    companion object {
        val GRADLE_BUILD_SYSTEM_KEY: Key<BuildSystemModule> = Key.create(
            "com.telsaria.ampsbb.gradleBuildSystem")
        val GRADLE_MODEL_KEY: Key<GradleProjectModel> = Key.create("com.telsaria.ampsbb.gradleModel")

        /**
         * Runs through slowOrNonBlocking and returns null when the file has no PSI counterpart or
         * the factory yields null.
         */
        fun createBuildSystemModule(project: Project, buildConfig: VirtualFile, module: Module): BuildSystemModule? =
            slowOrNonBlocking {
                PsiManager.getInstance(project).findFile(buildConfig)?.let {
                    GradleBuildSystemFactory.create(it, module)
                }
            }

        private fun tryInitializeBuildSystemModules(project: Project) {
            val modulesConfig = GradleModulesStateConfig.getInstance(project)
            // Until the startup activity has set this flag nothing is built, so getBuildSystem
            // returns only what is already cached, possibly null.
            if (!modulesConfig.initialized) return
            val modules = ModuleManager.getInstance(project).modules
            // The key is the prefix-stripped name, so one model can be attached to several modules
            // sharing that stripped name.
            val nameToModules = modules.groupBy { it.nameWithoutPrefix() }
            // Modules that carry an external-system type, such as Gradle-imported source sets, are
            // skipped.
            modules.filter { ExternalSystemApiUtil.getExternalModuleType(it) == null }.forEach { module ->
                val buildConfigPath = modulesConfig.getBuildConfigPath(module)
                val buildConfigFile = buildConfigPath?.let { LocalFileSystem.getInstance().findFileByNioFile(Paths.get(it)) }
                if (buildConfigFile != null) {
                    // The model is stored on every module whose stripped name equals this module's
                    // full name; if no group matches, nothing is stored, not even on this module.
                    createBuildSystemModule(project, buildConfigFile, module)?.let { buildSystem ->
                        nameToModules[module.name]?.forEach { it.putUserData(GRADLE_BUILD_SYSTEM_KEY, buildSystem) }
                            ?: return@forEach
                    } ?: return@forEach
                }
            }
        }
    }

    override fun getBuildSystem(module: Module): BuildSystemModule? {
        // A cached model is reused only while isValid holds; an invalid one triggers a rebuild for
        // the whole project.
        module.getUserData(GRADLE_BUILD_SYSTEM_KEY)?.let {
            if (it.isValid) {
                return it
            }
        }
        tryInitializeBuildSystemModules(module.project)

        // Read again after the rebuild; still null if this module got no model.
        return module.getUserData(GRADLE_BUILD_SYSTEM_KEY)
    }

    class MyStartupActivity : ProjectActivity {
        override suspend fun execute(project: Project) {
            // Runs as a non-blocking read action once indexing is finished (inSmartMode), on the
            // app executor; execute does not wait for it.
            ReadAction.nonBlocking<Any?> {
                val modulesConfig = GradleModulesStateConfig.getInstance(project)
                val moduleManager = ModuleManager.getInstance(project)
                // The flag is set before the refresh is scheduled, so the next startup takes the
                // else branch and builds models from the stored paths.
                if (!modulesConfig.initialized) {
                    modulesConfig.initialized = true
                    val isGradleProject = moduleManager.modules.any {
                        ExternalSystemApiUtil.getExternalModuleType(it) == "sourceSet"
                    }
                    if (isGradleProject) {
                        ApplicationManager.getApplication().invokeLater {
                            // The refresh is posted through invokeLater rather than run inside the
                            // read action.
                            ExternalSystemUtil.refreshProjects(ImportSpecBuilder(project, GradleConstants.SYSTEM_ID))
                        }
                    }
                } else {
                    tryInitializeBuildSystemModules(project)
                }
                return@nonBlocking null
            }.inSmartMode(project).submit(AppExecutorUtil.getAppExecutorService())
        }
    }
}
