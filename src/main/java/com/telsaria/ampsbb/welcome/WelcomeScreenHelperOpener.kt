/*
 * Shows the welcome screen for a project when it is a Spring Boot project and the application-wide
 * welcomeScreenShown flag is still unset. Checks run in smart read actions, the screen opens on
 * the EDT, and setting the flag first makes later calls stop at NOT_FIRST_OPEN.
 */
package com.telsaria.ampsbb.welcome

import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.SpringBuddyRegistryKeys
import com.telsaria.ampsbb.settings.configurable.SpringProjectLocalState
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.project.Project
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object WelcomeScreenHelperOpener {

    suspend fun showIfNeeded(project: Project) {
        val application = ApplicationManager.getApplication()
        // Returns before any read action in tests, in headless runs or when
        // HProjectUtils.isOpenIde() is true.
        if (application.isUnitTestMode || application.isHeadlessEnvironment || HProjectUtils.isOpenIde()) {
            return
        }
        // smartReadAction waits until indexing ends, so the filter and the later state check can
        // use indexes.
        val notAcceptable = smartReadAction(project) {
            ComponentVisibilityFilter.isNotAcceptable(project)
        }
        if (notAcceptable) {
            return
        }
        if (!SpringBuddyRegistryKeys.isEnableWelcomeScreen) {
            return
        }

        val projectState = smartReadAction(project) {
            getProjectState(project)
        }
        // Any modality lets the screen open even while a modal dialog is showing.
        withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
            showWelcomeScreen(project, projectState)
        }
    }

    private fun showWelcomeScreen(project: Project, projectState: ProjectState) {
        when (projectState) {
            ProjectState.NOT_FIRST_OPEN, ProjectState.NOT_SPRING_BOOT -> return
            ProjectState.FIRST_OPEN -> {
                // The flag is set before showing, so calls from later root changes return
                // NOT_FIRST_OPEN.
                WelcomeScreenAppState.getInstance().state.welcomeScreenShown = true
                WelcomeScreenHelper(project).showWelcomeScreen()
            }
        }
    }

    private fun getProjectState(project: Project): ProjectState {
        val appState = WelcomeScreenAppState.getInstance()
        val projectLocalState = SpringProjectLocalState.getInstance(project)
        // A project that is not on its first open marks the screen as shown for the whole
        // application.
        if (!projectLocalState.isFirstOpen) {
            appState.state.welcomeScreenShown = true
        }
        return when {
            // This is checked before the Spring Boot test, so a set flag wins over
            // NOT_SPRING_BOOT.
            appState.state.welcomeScreenShown -> ProjectState.NOT_FIRST_OPEN
            !HProjectUtils.isSpringBootProject(project) -> ProjectState.NOT_SPRING_BOOT
            else -> ProjectState.FIRST_OPEN
        }
    }

    private enum class ProjectState {
        FIRST_OPEN,
        NOT_FIRST_OPEN,
        NOT_SPRING_BOOT,
    }
}
