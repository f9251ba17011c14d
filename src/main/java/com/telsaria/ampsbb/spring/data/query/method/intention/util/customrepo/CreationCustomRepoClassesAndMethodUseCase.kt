/*
 * Drives adding a custom repository method for a main repository. It gathers the existing custom
 * repository interfaces, lets the user pick one or create a new one, and then creates the method
 * in the chosen one through a live template. The project defaults to the one holding ref, and the
 * search scope defaults to that project's scope.
 */
package com.telsaria.ampsbb.spring.data.query.method.intention.util.customrepo

import com.telsaria.ampsbb.service.CustomRepository
import com.telsaria.ampsbb.service.CustomRepositoryUtils
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope

class CreationCustomRepoClassesAndMethodUseCase(
    val ref: PsiElement,
    val mainRepoClass: PsiClass,
    val entityFqn: String,
    private val project: Project = ref.project,
    private val customRepoSearchScope: GlobalSearchScope = GlobalSearchScope.projectScope(project)
) {

    fun createAndNavigateToImplMethod(editor: Editor, doAfterCreate: (CustomRepository) -> Unit = {}) {

        // Only the interface of each custom repository found in the search scope is offered as a
        // choice.
        val customReposToShow = CustomRepositoryUtils.findAllCustomRepositories(
            mainRepoClass,
            customRepoSearchScope
        )
            .map { it.customRepoInterface }
            .toList()

        val selectOrCreateCustomRepoUseCase =
            SelectOrCreateCustomRepoUseCase(mainRepoClass, project, customRepoSearchScope)

        // The callback receives the selected or newly created repository. doAfterCreate is passed
        // through unchanged and defaults to doing nothing.
        selectOrCreateCustomRepoUseCase.selectOrCreateCustomRepo(editor, customReposToShow) { customRepo ->
            CreateCustomRepoMethodUseCase(ref, entityFqn)
                .createCustomRepoMethodsViaLiveTemplate(customRepo, doAfterCreate)
        }
    }

}
