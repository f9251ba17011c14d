/*
 * Decides which changed Java or Kotlin files matter for auto-restart while an application runs. A
 * file path is resolved to its PSI file and module, the module must pass moduleSupported, and only
 * classes that BeanSearch reports as beans are returned. A module counts as running when one of
 * its application run configurations matches an open run tab by name. In MANUAL devtools mode,
 * changed files are queued in the manager's shared container.
 */
package com.telsaria.ampsbb.devtools

import com.telsaria.ampjpb.service.BeanService
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.listener.JavaKotlinFileChangeListener
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.execution.RunManager
import com.intellij.execution.application.ApplicationConfiguration
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.execution.ui.RunContentManager
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ExecutionDataKeys
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassOwner
import com.intellij.psi.PsiFile

abstract class DevtoolsFileConfigurationListener(project: Project) : JavaKotlinFileChangeListener(project) {
    protected val devtoolsManager = DevtoolsManager.getInstance(project)
    protected val beanService = BeanService.getInstance(project)

    protected val runManager = RunManager.getInstance(project)
    protected val runContentManager = RunContentManager.getInstance(project)

    /**
     * Any failed step gives an empty list rather than an error. That includes dumb mode, a path
     * with no virtual or PSI file, a file that owns no classes or is invalid, and a file with no
     * module.
     */
    protected fun devToolsResources(path: String): List<PsiClass> {
        if (DumbService.isDumb(project))
            return emptyList()

        val file = LocalFileSystem.getInstance().findFileByPath(path)
                ?: return emptyList()
        val psiFile = psiManager.findFile(file)
                ?: return emptyList()

        if (psiFile !is PsiClassOwner)
            return emptyList()

        if (!psiFile.isValid)
            return emptyList()

        val module = psiFile.module()
                ?: return emptyList()

        if (!moduleSupported(module))
            return emptyList()

        return psiFile.classes.filter { fileSupportedForAutoRestart(it) }
    }

    /**
     * Open so subclasses can change which modules qualify; by default a module qualifies only
     * while runningApplication finds a tab for it.
     */
    open fun moduleSupported(module: Module): Boolean =
        isRunningApplication(module)

    protected fun isRunningApplication(module: Module): Boolean =
        runningApplication(module) != null


    protected fun fileSupportedForAutoRestart(it: PsiClass): Boolean {
        return BeanSearch.isBean(it)
    }

    /**
     * Files without a module are dropped, so an empty or module-less list gives false.
     */
    protected fun hasDevtools(files: List<PsiFile>): Boolean {
        val modules = files.mapNotNull { it.module() }.distinct()
        return modules.any { devtoolsManager.hasDevtoolsDependency(it) }
    }

    /**
     * Matching is textual. A tab is chosen when its display name contains the main class name of
     * any valid ApplicationConfiguration whose main class belongs to this module. For example,
     * main class DemoApplication matches a tab titled "DemoApplication". The first matching tab in
     * the content manager's order wins.
     */
    protected fun runningApplication(module: Module): RunContentDescriptor? {
        val stoppableDescriptors = runContentManager.allDescriptors
        val applicationConfigurations = runManager.allConfigurationsList
                .filterIsInstance<ApplicationConfiguration>()
                .filter { it.mainClass?.run{ isValid && it.mainClass?.module() == module } == true }
        return stoppableDescriptors.firstOrNull { descriptor ->
            applicationConfigurations.any { conf -> descriptor.displayName.contains(conf.mainClass?.name!!) }
        }
    }

    /**
     * Resolves the environment through the data context of the tab's attached component; returns
     * null when nothing is attached.
     */
    internal fun RunContentDescriptor.environment(): ExecutionEnvironment? {
        val component = attachedContent?.component ?: return null
        val dataContext = DataManager.getInstance().getDataContext(component)
        return ExecutionDataKeys.EXECUTION_ENVIRONMENT.getData(dataContext)
    }

    /**
     * In any mode other than MANUAL, or with an empty list, nothing is queued.
     */
    fun applyDevtoolsModeToFiles(files: List<PsiFile>) {
        if (files.isNotEmpty() && devtoolsManager.devtoolsMode() == DevtoolsMode.MANUAL) {
            devtoolsManager.changedFilesContainer.addFiles(files)
        }
    }

}
