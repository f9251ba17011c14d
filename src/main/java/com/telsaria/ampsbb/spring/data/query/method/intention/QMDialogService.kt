/*
 * The New Query Method dialog, looked up as a project service. getInstance returns whatever
 * implementation is registered for the project.
 */
package com.telsaria.ampsbb.spring.data.query.method.intention

import com.telsaria.ampsbb.spring.data.query.method.QueryEntityClass
import com.telsaria.ampsbb.spring.data.query.method.expression.QueryMethodExpression
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass

/** A service allowing to show the New Query Method dialog */
interface QMDialogService {
    /**
     * Returns null when the dialog gives no model, and QMPostfixCompletionIntention treats that as
     * cancel.
     */
    fun showNewQMDialog(repo: PsiClass, entityClass: QueryEntityClass, expression: QueryMethodExpression) : NewQMModel?

    companion object {
        fun getInstance(project: Project): QMDialogService = project.service()
    }

    /**
     * Forwards to showRepoMethodDialog with the project it was built with.
     */
    class Default(private val project: Project) : QMDialogService {
        override fun showNewQMDialog(
            repo: PsiClass,
            entityClass: QueryEntityClass,
            expression: QueryMethodExpression
        ): NewQMModel? {
            return showRepoMethodDialog(project, repo, entityClass, expression)
        }
    }
}
