package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod

/**
 * Deferred with invokeLater so the handler runs after the current insertion finishes rather than
 * inside it.
 */
fun handleMethodInsert(
        context: InsertionContext,
        repositoryClass: PsiClass,
        methodActionHandler: RepositoryMethodActionHandler) {
    ApplicationManager.getApplication().invokeLater {
        methodActionHandler.invoke(
                repositoryClass.project,
                context.editor,
                repositoryClass.containingFile)
    }
}

fun executeWriteCommandAction(
        project: Project,
        repositoryClass: PsiClass,
        psiClass: PsiClass?,
        createdMethod: PsiMethod,
        context: InsertionContext) {
    WriteCommandAction.runWriteCommandAction(project) {
        // A real repository is used as is; otherwise the given class must stand in, and without
        // one the command does nothing.
        val initialRepository = if (RepositorySearch.isRepository(repositoryClass)) {
            repositoryClass
        } else {
            psiClass ?: return@runWriteCommandAction
        }
        // A given psiClass always wins over the repository as the target of the inserted method
        // call.
        ExistBeanMethodLookupElement(psiClass ?: initialRepository, createdMethod).handleInsert(context)
    }
}
