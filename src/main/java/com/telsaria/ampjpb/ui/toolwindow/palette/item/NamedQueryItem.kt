/*
 * Adds a JPA named query to the entity class under the caret in the selected text editor, as a
 * palette item with one instance per query type. When triggered, it checks that the class is an
 * entity and opens the dialog that matches its query type. It then turns the chosen repository
 * method into JPQL, appends that query to the entity's model and commits the model back to the
 * PSI. Any exception in those last steps ends in an error dialog. Items in the same category sort
 * in the enum's declaration order.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.intention.RepositoryMethodConverter
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.model.NamedQuery
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.ItemComponentsStore
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.getSelectedClass
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile
import java.util.Objects
import javax.swing.Icon

class NamedQueryItem(
    private val queryType: QueryType
) : Item(ItemComponentsStore.NAMED_QUERY_CATEGORY, queryType.icon) {

    override fun getCaption(): String = queryType.caption

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        val editor: Editor
        // The selected editor is used, not one derived from psiFile, so the caret and the file can
        // come from different places; anything that is not a text editor ends the action silently.
        val textEditor = FileEditorManager.getInstance(project).selectedEditor as? TextEditor ?: return
        editor = textEditor.editor

        val entityClass: PsiClass = psiFile.getSelectedClass(editor) ?: return
        // PSI reads need a read action here. The result is null for a non-entity class, which
        // makes the next line return.
        val domainEntityFqn: String? = ReadAction.compute<String?, Throwable> {
            if (!EntityUtil.isEntity(entityClass)) {
                return@compute null
            }
            entityClass.qualifiedName
        }
        if (domainEntityFqn == null) return

        // The `when` is exhaustive over the enum, so adding a QueryType constant will not compile
        // until a dialog branch is added here.
        val dialog = when (queryType) {
            QueryType.FIND -> FindNamedQueryDialog(project, domainEntityFqn)
            QueryType.COUNT -> CountNamedQueryDialog(project, domainEntityFqn)
            QueryType.EXISTS -> ExistsNamedQueryDialog(project, domainEntityFqn)
            QueryType.DELETE -> DeleteNamedQueryDialog(project, domainEntityFqn)
            QueryType.UPDATE -> UpdateNamedQueryDialog(project, domainEntityFqn)
        }
        // A null result, such as a cancelled dialog, ends the action without changing anything.
        val repositoryMethod = dialog.showAndGetRepositoryMethod() ?: return

        try {
            // The dialog's useNamedParameters choice decides how parameters appear in the produced
            // JPQL.
            val jpql = ReadAction.compute<String?, Exception> {
                RepositoryMethodConverter.getInstance(project)
                    .extractJPQL(repositoryMethod, entityClass, repositoryMethod.useNamedParameters)
            }

            val entityPsi = EntityPsi.getInstance(entityClass)

            val model = ReadAction.compute<EntityModel, Exception> {
                entityPsi.model
            }
            val namedQueries = model.namedQueries
            // The model's query list is changed in place and then written back as a whole. A
            // missing method name becomes an empty string, and a null JPQL makes `!!` throw a
            // NullPointerException, which the catch below turns into the error dialog.
            namedQueries.add(NamedQuery(repositoryMethod.methodName ?: "", jpql!!, dialog.lockMode))
            EntityWriter.getInstance(entityClass)
                .commitEntityToPsiWithoutAttribute(model, entityClass)
        } catch (ex: Exception) {
            // The exception message, which may be null, becomes the dialog body and the bundle
            // entry becomes its title.
            Messages.showErrorDialog(
                project,
                ex.message,
                EntityResourceBundle.message("named.query.creation.error")
            )
        }
    }

    /**
     * Within this category, items are ordered by enum position. For example, FIND (0) against
     * UPDATE (4) gives -4, so Find comes first. Other items use the base ordering.
     */
    override fun compareTo(other: Item): Int {
        return if (other.category == category && other is NamedQueryItem) {
            queryType.itemIdx - other.queryType.itemIdx
        } else super.compareTo(other)
    }

    /**
     * Declaration order here is the palette order. requireNonNull makes enum initialisation fail
     * with the given message if an icon is null.
     */
    enum class QueryType(val caption: String, val icon: Icon) {
        FIND("Find", Objects.requireNonNull(JpaIcons.SpringData.FindCollection, "FindCollection must not be null")),
        COUNT("Count", Objects.requireNonNull(JpaIcons.SpringData.Count, "Count must not be null")),
        EXISTS("Exists", Objects.requireNonNull(JpaIcons.SpringData.FindInstance, "FindInstance must not be null")),
        DELETE("Delete", Objects.requireNonNull(JpaIcons.SpringData.Delete, "Delete must not be null")),
        UPDATE("Update", Objects.requireNonNull(JpaIcons.SpringData.Update, "Update must not be null"));

        /**
         * This is computed on every access by a linear search of a fresh values() array, which
         * gives the same result as the constant's ordinal.
         */
        val itemIdx: Int
            get() = values().indexOf(this)
    }
}
