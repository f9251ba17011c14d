/*
 * Inserts an exists method into a repository that was just created, with all work deferred to a
 * later event-dispatch task. An ExistsRepositoryMethodActionHandler is built whose callback issues
 * the write command only when a method was actually created, and handleMethodInsert runs the
 * insertion with it.
 */
package com.telsaria.ampsbb.bean.injection

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.psi.PsiClass

class NewEntityExistsRepoMethodLookupItem(repoClass: PsiClass) : ExistsRepoMethodLookupItem(repoClass)   {

    override fun handleInsert(context: InsertionContext) {
        ApplicationManager.getApplication().invokeLater {
            // When the repository class cannot be resolved, the task returns without changes.
            val repositoryClass = repositoryClassPointer ?: return@invokeLater
            val project = repositoryClass.project
            val repositoryMethodActionHandler = ExistsRepositoryMethodActionHandler(repositoryClass) { createdMethod, psiClass ->
                if (createdMethod != null) {
                    // No write command runs unless a method was really created.
                    executeWriteCommandAction(project, repositoryClass, psiClass, createdMethod, context)
                }
            }

            handleMethodInsert(context, repositoryClass, repositoryMethodActionHandler)
        }
    }
}
