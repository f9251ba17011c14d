/*
 * Abstract base for completion items that add a new method to an existing repository class.
 * Subclasses supply the icon and build the RepositoryMethodActionHandler. handleInsert registers
 * the completion event and runs the default insert. Later, on the UI thread, it invokes that
 * handler on the repository's file. The handler's callback then completes with the created method
 * through ExistBeanMethodLookupElement inside a write command.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.util.psiDelegate
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import javax.swing.Icon

/**
 * Для создания метода в существующем репо
 *
 */
abstract class NewRepoMethodLookupItem(
        repositoryClass: PsiClass
) : LookupElement() {

    /**
     * Nullable when read: handleInsert aborts on null, and the type text then shows "null" as the
     * class name.
     */
    protected val repositoryClassPointer by repositoryClass.psiDelegate()

    abstract val icon: Icon

    abstract fun createRepositoryMethodActionHandler(
            repoClass: PsiClass,
            methodCreatedHandler: (PsiMethod?, psiClass: PsiClass?) -> Unit
    ): RepositoryMethodActionHandler

    override fun handleInsert(context: InsertionContext) {
        EntityExpressionCompletionContributor.Utils.registerRepoMethodCompletionEvent(
                context,
                lookupString,
                isCreateRepoClass = false
        )
        super.handleInsert(context)

        ApplicationManager.getApplication().invokeLater {
            // This is a var because the callback may replace it with the class the handler
            // reports, when RepositorySearch does not recognise the original as a repository.
            var repositoryClass = repositoryClassPointer ?: return@invokeLater

            val repositoryMethodActionHandler = createRepositoryMethodActionHandler(repositoryClass) { createdMethod, psiClass ->

                if (!RepositorySearch.isRepository(repositoryClass)) {
                    psiClass ?: return@createRepositoryMethodActionHandler
                    repositoryClass = psiClass
                }

                createdMethod ?: return@createRepositoryMethodActionHandler

                WriteCommandAction.runWriteCommandAction(repositoryClass.project) {
                    // Prefers the class reported by the handler, falling back to the repository
                    // class.
                    val pc = psiClass ?: repositoryClass
                    ExistBeanMethodLookupElement(
                            pc,
                            createdMethod
                    ).handleInsert(context)
                }
            }

            // Runs the handler against the repository's own containing file rather than the file
            // being edited.
            repositoryMethodActionHandler.invoke(repositoryClass.project, context.editor, repositoryClass.containingFile)
        }
    }

    override fun renderElement(presentation: LookupElementPresentation) {
        super.renderElement(presentation)
        presentation.setItemText("$lookupString...")
        presentation.setIcon(icon)
        presentation.setTailText("", true)
        presentation.setTypeText(
                "create repository method in ${repositoryClassPointer?.name}"
        )
    }
}
