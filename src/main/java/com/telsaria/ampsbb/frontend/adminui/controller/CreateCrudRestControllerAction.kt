/*
 * An IDE action that opens a dialog for generating a CRUD REST controller and then runs the
 * generation the dialog configured. Menu visibility depends on where the action is invoked and on
 * whether Spring Data and Spring Web are available. When triggered, it launches a coroutine on the
 * UI thread. That coroutine turns the event into a creation target under a read action, then
 * builds the view model behind a modal progress. It then shows the dialog and runs the creation
 * task only if the user confirms.
 */
package com.telsaria.ampsbb.frontend.adminui.controller

import com.telsaria.ampintellij.licensing.su.PremPlace
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.JpbElementCreationAction
import com.telsaria.ampsbb.action.getSelectedDir
import com.telsaria.ampsbb.action.isGlobalActionPlace
import com.telsaria.ampsbb.action.isNodeContextMenu
import com.telsaria.ampsbb.action.isUnderJavaPackage
import com.telsaria.ampsbb.frontend.adminui.controller.operation.ModalityStateProvider
import com.telsaria.ampsbb.structure.controller.EndpointsSection
import com.telsaria.ampsbb.ui.SbCreateActionEvent
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.platform.ide.progress.withModalProgress
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CreateCrudRestControllerAction : JpbElementCreationAction(icon = JpaIcons.SpringData.Save) {
    override fun customUpdate(e: AnActionEvent, project: Project) {
        super.customUpdate(e, project)
        // Enabled and visible together: true if the action is invoked from a global place, under a
        // Java package, or from an endpoints-section node in a context menu.
        e.presentation.setEnabledAndVisible(
            runReadAction {
                e.isGlobalActionPlace() ||
                        e.isUnderJavaPackage() ||
                        e.isNodeContextMenu(EndpointsSection::class)
            }
        )
    }

    override fun isVisibleByProjectDependency(project: Project, module: Module?): Boolean {
        // The false argument leaves test sources out of the module scope; with no module the check
        // falls back to the whole project including libraries.
        val scope = module?.getModuleWithDependenciesAndLibrariesScope(false)
            ?: GlobalSearchScope.allScope(project)
        return CrudRestHelper.hasSpringDataAndSpringWebInScope(project, scope)
    }

    override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement>? {
        throw UnsupportedOperationException()
    }

    override fun getPremPlace() = PremPlace.CRUD

    override fun doActionPerformed(event: AnActionEvent, project: Project) {
        // Running on the UI dispatcher lets the dialog be created and shown directly inside the
        // coroutine.
        CoroutineScope(Dispatchers.EDT).launch {
            doActionPreformed(event)
        }
    }

    private suspend fun doActionPreformed(e: AnActionEvent) {
        // Reading the event's selection and PSI needs read access, so the conversion runs inside a
        // read action.
        val createEvent = readAction {
            e.toCreateEvent()
        }
        val project = createEvent.project

        // The same provider instance goes to both the view model factory and the dialog, starting
        // from ModalityState.any().
        val modalityStateProvider = ModalityStateProvider.Mutable { ModalityState.any() }

        // Building the view model runs under a modal progress titled with the action's own text,
        // keeping the user from interacting until it is ready.
        val vm = withModalProgress(project, "Preparing '${e.presentation.text}' dialog") {
            RAControllerViewModelFactory.createRAControllerViewModel(e, createEvent, modalityStateProvider)
        }
        val dialog = CrudRestControllerDialog(project, vm, modalityStateProvider)
        val isOk = dialog.showAndGet()
        // On cancel, nothing is created.
        if (!isOk)
            return

        vm.runControllerCreationTask()
    }

    private fun AnActionEvent.toCreateEvent(): SbCreateActionEvent {
        // Throws IllegalArgumentException if the event carries no project.
        val project = requireNotNull(project)
        val dir = findDirByActionDataElement(project, this)
        // For example, a read-only directory or one outside source content falls back to a
        // project-wide target.
        return if (dir != null && dir.isWritable && isFromSourceRoot(dir))
            SbCreateActionEvent.FromDirectory(dir)
        else
            SbCreateActionEvent.FromProject(project)
    }
}

/**
 * The directory the action was invoked on: the selected directory, else the directory of the
 * selected element or file.
 */
private fun findDirByActionDataElement(project: Project, e: AnActionEvent): PsiDirectory? {
    e.getSelectedDir()?.let { return it }
    val element = e.getData(CommonDataKeys.PSI_ELEMENT) ?: e.getData(CommonDataKeys.PSI_FILE) ?: return null
    // A selected directory element is used as-is; an element without a containing file yields
    // null.
    return element as? PsiDirectory ?: element.containingFile?.containingDirectory
}

/**
 * Test source roots also count as source content here.
 */
private fun isFromSourceRoot(dir: PsiDirectory): Boolean =
    ProjectFileIndex.getInstance(dir.project).isInSourceContent(dir.virtualFile)
