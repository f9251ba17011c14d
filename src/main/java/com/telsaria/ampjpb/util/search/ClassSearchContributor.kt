/*
 * Runs the Search Everywhere class lookup from code rather than from the popup. A synthetic action
 * event carrying only the project builds the contributor. findClass drives the model's in-scope
 * item provider under a read action and turns each PSI match into a light PsiClass, which it hands
 * to the caller's processor along with its weight. The inner view model supplies the settings the
 * provider asks for, including the list size limit read from maximumSizeLimit.
 */
package com.telsaria.ampjpb.util.search

import com.telsaria.ampjpb.util.toLightElement
import com.intellij.concurrency.SensitiveProgressWrapper
import com.intellij.ide.actions.searcheverywhere.ClassSearchEverywhereContributor
import com.intellij.ide.actions.searcheverywhere.FoundItemDescriptor
import com.intellij.ide.util.gotoByName.ChooseByNameInScopeItemProvider
import com.intellij.ide.util.gotoByName.ChooseByNameModel
import com.intellij.ide.util.gotoByName.ChooseByNameModelEx
import com.intellij.ide.util.gotoByName.ChooseByNamePopup
import com.intellij.ide.util.gotoByName.ChooseByNameViewModel
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.Processor
import com.intellij.util.indexing.FindSymbolParameters

/** Searches classes by name pattern within an arbitrary [GlobalSearchScope]. */
class ClassSearchContributor(project: Project, var maximumSizeLimit: Int = 0) : ClassSearchEverywhereContributor(
    AnActionEvent.createEvent(
        SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project).build(),
        null,
        "unknown",
        ActionUiKind.NONE,
        null
    )
) {

    /**
     * Nothing is returned; results reach only the consumer, and its boolean result decides whether
     * enumeration goes on.
     */
    fun findClass(
        pattern: String,
        scope: GlobalSearchScope,
        context: PsiElement? = null,
        progressIndicator: ProgressIndicator = ProgressManager.getGlobalProgressIndicator() ?: EmptyProgressIndicator(),
        consumer: Processor<FoundItemDescriptor<PsiClass>>
    ) = runReadAction {
        val myModel = createModel(myProject)
        // If the model's provider cannot filter by scope, the search ends with no results.
        val itemProvider = ChooseByNameModelEx.getItemProvider(myModel, context) as? ChooseByNameInScopeItemProvider
            ?: return@runReadAction
        val parameters = FindSymbolParameters.wrap(pattern, scope)
        // The per-item check below polls this wrapper for cancellation.
        val indicator = SensitiveProgressWrapper(progressIndicator)

        itemProvider.filterElementsWithWeights(MyViewModel(myProject, myModel), parameters, indicator) { descriptor ->
            when {
                // Returning false stops the provider once the search is cancelled.
                indicator.isCanceled -> false
                else -> descriptor.item.let {
                    // Non-PSI items return true and are skipped. PSI items that do not convert to
                    // a PsiClass give null, which the elvis operator below also turns into true,
                    // so enumeration continues.
                    when (it) {
                        is PsiElement -> (it.toLightElement() as? PsiClass)
                            ?.let { pc -> consumer.process(FoundItemDescriptor(pc, descriptor.weight)) }
                        else -> true
                    }
                }
            } ?: true
        }
    }

    /**
     * Adapter over the created model: middle matching and pattern transformation follow the model,
     * and an empty pattern shows no list.
     */
    private inner class MyViewModel(private val myProject: Project, private val myModel: ChooseByNameModel) :
        ChooseByNameViewModel {

        override fun getProject() = myProject

        override fun getModel() = myModel

        override fun isSearchInAnyPlace() = myModel.useMiddleMatching()

        override fun transformPattern(pattern: String): String = ChooseByNamePopup.getTransformedPattern(pattern, myModel)

        override fun canShowListForEmptyPattern() = false

        /**
         * Reads the contributor's mutable field on each call, so a change made after construction
         * still applies.
         */
        override fun getMaximumListSizeLimit() = maximumSizeLimit

    }
}
