/*
 * Find-method item for a repository that was just created. Its insert does not call the parent's
 * handleInsert; instead, on a later UI event, it builds a find-method action handler and runs it
 * through handleMethodInsert.
 */
package com.telsaria.ampsbb.bean.injection

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.psi.PsiClass

class NewEntityFindRepoMethodLookupItem(
        repoClass: PsiClass
) : FindRepoMethodLookupItem(
        repoClass
) {

    override fun handleInsert(context: InsertionContext) {
        ApplicationManager.getApplication().invokeLater {
            val repositoryClass = repositoryClassPointer ?: return@invokeLater

            val project = repositoryClass.project
            // The callback acts only when a method was created: it passes that method, the
            // returned class and the original insertion context to executeWriteCommandAction. A
            // null method is ignored.
            val repositoryMethodActionHandler = FindRepositoryMethodActionHandler(repositoryClass) { createdMethod, psiClass ->
                createdMethod?.let {
                    executeWriteCommandAction(
                            project,
                            repositoryClass,
                            psiClass,
                            createdMethod,
                            context
                    )
                }
            }


            handleMethodInsert(
                    context,
                    repositoryClass,
                    repositoryMethodActionHandler
            )
        }
    }
}
