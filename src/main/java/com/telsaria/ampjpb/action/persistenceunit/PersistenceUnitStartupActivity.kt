/*
 * Runs when a project opens: it sets the project type, wraps the logger factory outside unit tests
 * and does one-time setup recorded in the project config. While the default persistence unit is
 * not yet initialized, it subscribes a RootsChangeListener. Each root change schedules a
 * background lookup of the default unit, which waits until the project is open and indexing has
 * finished. For a JPA project, the UI step shows a notification with a Change settings button,
 * sets the config flag and disposes the subscription.
 */
package com.telsaria.ampjpb.action.persistenceunit

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampintellij.util.nonBlocking
import com.telsaria.ampjpb.backend.persistenceunit.PersistenceUnitLoader
import com.telsaria.ampjpb.config.JpaBuddyIdeaProjectConfig
import com.telsaria.ampjpb.config.PersistenceUnit
import com.telsaria.ampjpb.logger.JpabLoggerFactory
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.ProjectTopics
import com.intellij.notification.NotificationType
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectType
import com.intellij.openapi.project.ProjectTypeService
import com.intellij.openapi.roots.ModuleRootListener
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.startup.StartupManager
import com.intellij.openapi.util.Disposer
import com.intellij.refactoring.JavaRefactoringSettings
import com.intellij.util.concurrency.AppExecutorUtil

class PersistenceUnitStartupActivity : ProjectActivity, ModuleRootListener {

    override suspend fun execute(project: Project) {
        ProjectTypeService.setProjectType(project, JPAB_PROJECT_TYPE)
        if (!ApplicationManager.getApplication().isUnitTestMode) {
            // Skipped in unit test mode, so tests keep whatever factory is set.
            Logger.setFactory(JpabLoggerFactory(Logger.getFactory()))
        }
        val projectConfig = JpaBuddyIdeaProjectConfig.getInstance(project)
        if (!projectConfig.defaultUnitInitialized) {
            // The disposable is a child of the project, so the connection also ends with the
            // project; doInitDefaultPersistenceUnit disposes it earlier, once the notice is shown.
            val disposable = Disposer.newDisposable(project, "PersistenceUnitStartupActivity")
            project.messageBus.connect(disposable).subscribe(ProjectTopics.PROJECT_ROOTS, RootsChangeListener(this, project, disposable))
        }
        if (!projectConfig.renamerInitialized) {
            // Set only once per project: the renamerInitialized flag keeps a later change by the
            // user from being overwritten.
            JavaRefactoringSettings.getInstance().isRenameAccessors = false
            projectConfig.renamerInitialized = true
        }
    }

    fun initDefaultPersistenceUnit(project: Project, disposable: Disposable) {
        // Root changes can arrive before the project is initialized or after it is gone; such
        // calls are dropped, not queued.
        if (!project.isInitialized || project.isDisposed) return
        // Three deferrals in turn: wait for the project to finish opening, move to the UI thread
        // and check disposal again, then wait for smart mode.
        StartupManager.getInstance(project).runAfterOpened {
            invokeLater {
                if (!project.isDisposed) {
                    DumbService.getInstance(project).smartInvokeLater {
                        doInitDefaultPersistenceUnit(project, disposable)
                    }
                }
            }
        }
    }

    private fun doInitDefaultPersistenceUnit(project: Project, disposable: Disposable) {
        val projectConfig = JpaBuddyIdeaProjectConfig.getInstance(project)
        val persistenceUnitLoader = PersistenceUnitLoader.getInstance(project)
        nonBlocking { getDefaultPersistenceUnit(project, persistenceUnitLoader) }
            .coalesceBy(project, this)
            .inSmartMode(project)
            .finishOnUiThread(ModalityState.any()) { result ->
                if (result is Result.PersistenceUnitResult) {
                    // The notice fires when the flag is still unset, or when no default unit was
                    // found even though the flag is set; a SkipResult does nothing and leaves the
                    // listener subscribed.
                    if (!projectConfig.defaultUnitInitialized || result.persistenceUnit == null) {
                        val changeSettings = ChangeSettingsAction(project, persistenceUnitLoader)
                        HNotificationManager.getInstance(project)
                            .showNotification(
                                MainResourceBundle.message("project.persistenceUnit.caption"),
                                null,
                                MainResourceBundle.message("project.persistenceUnit.initialized"),
                                NotificationType.INFORMATION, true,
                                changeSettings
                            )
                        projectConfig.defaultUnitInitialized = true
                        // Disposing ends the root-change subscription, so this listener schedules
                        // no further lookups.
                        disposable.dispose()
                    }
                }
            }.submit(AppExecutorUtil.getAppExecutorService())
    }

    private fun getDefaultPersistenceUnit(
        project: Project,
        persistenceUnitLoader: PersistenceUnitLoader
    ): Result {
        val isNotAcceptable = ComponentVisibilityFilter.isNotAcceptable(project)
        return if (!isNotAcceptable && HProjectUtils.isJpaProject(project)) {
            Result.PersistenceUnitResult(persistenceUnitLoader.getDefaultPersistenceUnit())
        } else {
            Result.SkipResult()
        }
    }

    /**
     * SkipResult means the project is filtered out or not a JPA project; PersistenceUnitResult
     * carries the loader's default unit, which may be null.
     */
    private sealed interface Result {
        class SkipResult : Result
        data class PersistenceUnitResult(val persistenceUnit: PersistenceUnit?) : Result
    }

    companion object {
        val JPAB_PROJECT_TYPE: ProjectType = ProjectType.create("jpab")
    }
}
