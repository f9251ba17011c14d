/*
 * The wizard step that loads delegate candidates off the UI thread and shows them as class
 * descriptors, optionally including library classes. load runs the loader in a non-blocking read
 * action and applies the result on the UI thread. A toggle in the tree toolbar flips
 * searchInLibraries and calls load again. When libraries are searched, candidates whose classes
 * are not writable get a category group.
 */
package com.telsaria.ampsbb.delegate.ui

import com.telsaria.ampintellij.msg.ToolWindowResourceBundle
import com.telsaria.ampjpb.util.isNavigationElementWritable
import com.telsaria.ampsbb.delegate.model.DelegateElement
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegateClass
import com.telsaria.ampsbb.palette.bean.SelectClassDescriptor
import com.telsaria.ampsbb.palette.bean.event.ChooseClassStep
import com.telsaria.ampsbb.ui.codegeneration.CodeGenerationWizard
import com.telsaria.ampsbb.util.SpringClassCategoryResolver
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.AppExecutorUtil

class ChooseDelegateStep(
    project: Project,
    myWizard: CodeGenerationWizard,
    val loader: (Boolean) -> List<DelegateElement>
) :
    ChooseClassStep(project, myWizard) {

    var searchInLibraries = false

    init {
        // Starts empty so the tree has a list to show before the first load finishes.
        classDescriptors = listOf()
        load()
    }

    private fun load() {
        // The loader runs with read access on a background executor; coalesceBy(this) cancels an
        // unfinished earlier load from this step, so only the latest result is applied.
        ReadAction.nonBlocking<List<DelegateElement>> {
            loader(searchInLibraries)
        }.coalesceBy(this).finishOnUiThread(ModalityState.any()) { beans ->
            val descriptors = beans.filterIsInstance<SelectClassDescriptor>()
            // Regrouping only happens for library searches; loaded elements that are not
            // SelectClassDescriptor are dropped.
            classDescriptors = if (searchInLibraries) updateBeanGroups(descriptors) else descriptors
        }.submit(AppExecutorUtil.getAppExecutorService())
    }

    /**
     * Changes the descriptors in place and returns the same list; only non-writable classes held
     * by a PsiDelegateClass get a new group.
     */
    private fun updateBeanGroups(descriptors: List<SelectClassDescriptor>): List<SelectClassDescriptor> {
        descriptors.forEach {
            val psiClass = it.psiClass
            if (psiClass != null && !psiClass.isNavigationElementWritable()) {
                (it as? PsiDelegateClass)?.apply {
                    group = SpringClassCategoryResolver.classCategory(psiClass)
                }
            }
        }
        return descriptors
    }

    override fun modifyTreeActions(actionsGroup: DefaultActionGroup) {
        // The cast throws if this step sits in any wizard other than BrowseCandidatesWizard.
        if ((myWizard as BrowseCandidatesWizard).showInLibraries) {
            actionsGroup.addSeparator()
            actionsGroup.add(SearchInLibrariesAction())
        }
    }

    inner class SearchInLibrariesAction : ToggleAction(
        ToolWindowResourceBundle.message("SearchInLibrariesAction.caption"),
        null,
        AllIcons.ObjectBrowser.ShowLibraryContents
    ) {

        override fun isSelected(e: AnActionEvent): Boolean {
            return searchInLibraries
        }

        override fun setSelected(e: AnActionEvent, state: Boolean) {
            // Flips the stored flag rather than using state, then reloads with the new value.
            searchInLibraries = !searchInLibraries
            load()
        }

        /**
         * Updates run on a background thread, where isSelected only reads a field.
         */
        override fun getActionUpdateThread(): ActionUpdateThread {
            return ActionUpdateThread.BGT
        }
    }
}
