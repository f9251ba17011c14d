/*
 * Helpers that turn a parsed query method expression into a RepositoryMethodModel and write that
 * model into a repository class as a method. toRepositoryMethodModel flattens the expression's
 * predicate tree into attributes and keeps the typed text as the method name. generateMethod uses
 * the handler for the repository's language, which requireInstance resolves, and must run under
 * the write lock.
 */
package com.telsaria.ampsbb.spring.data.query.method.intention

import com.telsaria.ampintellij.multilanguage.UnsupportedLanguageException
import com.telsaria.ampintellij.util.decapitalize
import com.telsaria.ampjpb.ui.toolwindow.palette.GenerateRepositoryMethodHandler
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryAttribute
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryMethodModel
import com.telsaria.ampsbb.spring.data.query.method.QueryEntityClass
import com.telsaria.ampsbb.spring.data.query.method.expression.QueryMethodExpression
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.util.concurrency.annotations.RequiresWriteLock
import org.jetbrains.annotations.NonNls

/**
 * Throws UnsupportedLanguageException where getInstance finds no handler, so callers never get
 * null.
 */
fun GenerateRepositoryMethodHandler.Companion.requireInstance(element: PsiElement): GenerateRepositoryMethodHandler {
    return getInstance(element) ?: throw UnsupportedLanguageException(element)
}

@NonNls
private val AttrsSeparatorPattern = "(?<!_)_(?!_)".toRegex()

fun QueryMethodExpression.toRepositoryMethodModel(
    entityClass: QueryEntityClass,
    wrapType: RepositoryMethodModel.WrapType?
): RepositoryMethodModel {
    // Throws if the expression has no prefix text, or if fromText gives null for it.
    val prefix = prefixText?.let { RepositoryMethodModel.MethodPrefix.fromText(it) } ?: throw IllegalStateException("Invalid expression")

    val repositoryAttributes: List<RepositoryAttribute> = computeRepositoryAttributes(this)

    val methodModel = RepositoryMethodModel(
        entityClass.qName,
        entityClass.qName,
        wrapType,
        repositoryAttributes,
        false,
        prefix
    )
    // The method name is the typed expression verbatim, and tuning is off so the generated name
    // matches the text at the reference.
    methodModel.methodName = this.expressionText
    methodModel.disableMethodNameTuning = true
    return methodModel
}

private fun computeRepositoryAttributes(expression: QueryMethodExpression): List<RepositoryAttribute> {
    val res = mutableListOf<RepositoryAttribute>();

    // The first attribute gets NotSet, later ones in the same Or branch get And, and the first one
    // of each later branch gets Or. For branches [name, age] and [email] this gives (NotSet,
    // name), (And, age) and (Or, email).
    var operator: RepositoryAttribute.OperatorType = RepositoryAttribute.OperatorType.NotSet

    for (orPart in expression.partTree.predicateNodes) {
        for (andPart in orPart.children) {
            // Only the first keyword of the part type is kept as the condition.
            val condition = andPart.type.keywords.first()
            // Throws if a part has no property. Nested segments each go through decapitalize and
            // are joined with dots into a property path.
            val field: String = andPart.property!!
                    .split(AttrsSeparatorPattern)
                    .joinToString(".") { it.decapitalize() }

            res.add(RepositoryAttribute(operator, field, condition))

            operator = RepositoryAttribute.OperatorType.And

        }
        operator = RepositoryAttribute.OperatorType.Or
    }

    return res
}

@RequiresWriteLock
fun RepositoryMethodModel.generateMethod(
    repo: PsiClass,
    insertAtCaretPosition: Boolean,
    repoEditor: Editor?
) : PsiMethod? {
    val editor : Editor
    val releaseEditor : Boolean
    // With no editor from the caller, a temporary editor is opened on the repository's document
    // and owned here, so it is released afterwards.
    if (repoEditor == null) {
        releaseEditor = true
        editor = createEditor(repo)
    } else {
        releaseEditor = false
        editor = repoEditor
    }

    var method: PsiMethod? = null
    try {
        val insertPosition = if (insertAtCaretPosition) GenerateRepositoryMethodHandler.Position.CARET else GenerateRepositoryMethodHandler.Position.END_OF_CLASS

        method = GenerateRepositoryMethodHandler.requireInstance(repo).generate(editor, repo, this, insertPosition)
    } finally {
        // Because this runs in finally, the temporary editor is released even if generate throws.
        // The release is queued with invokeLater, not run at once.
        if (releaseEditor) {
            ApplicationManager.getApplication().invokeLater {
                EditorFactory.getInstance().releaseEditor(editor)
            }
        }
    }

    // This is null when the handler's generate gives null.
    return method
}

private fun createEditor(repo: PsiClass): Editor {
    // Throws when the repository's file has no document.
    val document: Document = PsiDocumentManager.getInstance(repo.project).getDocument(repo.containingFile)
            ?: throw RuntimeException("Could not open editor for repo '${repo.qualifiedName}'")
    return EditorFactory.getInstance().createEditor(document, repo.project)
}
