/*
 * Shows a dialog for choosing a new query method's return wrapper and paging and sorting flags,
 * then turns those choices into a repository method model. showRepoMethodDialog gathers the
 * wrapper types available in the repository's scope, builds the view from them and reads the
 * view's model only after the dialog closes with OK.
 */
package com.telsaria.ampsbb.spring.data.query.method.intention

import com.telsaria.ampintellij.ui.dialog.takeIfOk
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryMethodModel
import com.telsaria.ampsbb.spring.data.SpringDataMessageBundle
import com.telsaria.ampsbb.spring.data.query.method.QueryEntityClass
import com.telsaria.ampsbb.spring.data.query.method.expression.QueryMethodExpression
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.ui.components.dialog

fun showRepoMethodDialog(
    project: Project,
    repo: PsiClass,
    entityClass: QueryEntityClass,
    expression: QueryMethodExpression,
    title: String = SpringDataMessageBundle.message("declare.query.method.intention.dialog.title"),
): NewQMModel? {
    // Resolving types in the repository's scope reads PSI, so it runs under a read action.
    val availableWrapTypes =
        ReadAction.compute<List<RepositoryMethodModel.WrapType>, Throwable> {
            RepositoryMethodModel.WrapType.getAvailableInScope(project, repo.resolveScope)
        }
    // Repository language decides how each wrapper's qualified name is written.
    val view = QueryMethodDialogView(expression, entityClass, repo.language, availableWrapTypes)

    // Cancelling yields null; createModel runs only when the dialog is confirmed.
    return dialog(
        title = title,
        panel = view.panel,
        resizable = true
    ).takeIfOk()?.let { view.createModel() }
}

/**
 * The receiver's wrap type goes into the expression's conversion; the paging and sorting flags are
 * set afterwards, so they replace whatever the conversion assigned.
 */
fun NewQMModel.createRepoMethodModel(
    expression: QueryMethodExpression,
    entityClass: QueryEntityClass,
): RepositoryMethodModel =
    expression.toRepositoryMethodModel(entityClass, wrapType).also {
        it.isPageable = isPageable
        it.isSortable = isSortable
    }
