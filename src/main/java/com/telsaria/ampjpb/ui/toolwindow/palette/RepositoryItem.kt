/*
 * Lets a palette item create a repository method of one fixed kind and insert it into a repository
 * class. actionPerformed takes the class at the caret of a text editor, builds a matching dialog
 * through getRepositoryMethodDialog, and shows it. If that class is not itself a repository, it
 * switches to the repository class the dialog chose. It then has GenerateRepositoryMethodHandler
 * write the method and fires the optional hooks. Callers set the three mutable hooks before the
 * action runs, and subclasses can override the dialog factory.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampintellij.util.nonBlocking
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JpaSectionUtils
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.getEditor
import com.telsaria.ampjpb.util.getSelectedClass
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMethod
import com.intellij.psi.util.InheritanceUtil
import javax.swing.Icon

open class RepositoryItem(val methodType: MethodType) : Item(methodType.category, methodType.icon) {

    /**
     * Receives the method that generate returned and the class it was inserted into, after
     * insertion and before focus moves to that class's editor.
     */
    var methodCreatedHandler: ((PsiMethod, PsiClass) -> Unit)? = null

    /**
     * Runs on the newly built dialog just before it is shown, so a caller can adjust it.
     */
    var beforeShowDialogAction: ((RepositoryMethodDialog) -> Unit)? = null

    /**
     * When set, this editor is used instead of the currently selected one to find the caret class.
     */
    var targetRepositoryFileEditor: FileEditor? = null

    override fun getCaption(): String {
        return methodType.caption
    }

    /**
     * The five plain constants fall under the REPOSITORY_METHOD category and the six QUERY_ ones
     * under REPOSITORY_QUERY. getRepositoryMethodDialog maps each QUERY_ constant, except
     * QUERY_UPDATE, to a dialog with isQueryMethod set.
     */
    enum class MethodType(val caption: String, val category: String, val icon: Icon) {
        FIND_INSTANCE("Find Instance", ItemComponentsStore.REPOSITORY_METHOD, JpaIcons.SpringData.FindInstance),
        FIND_COLLECTION("Find Collection", ItemComponentsStore.REPOSITORY_METHOD, JpaIcons.SpringData.FindCollection),
        COUNT("Count", ItemComponentsStore.REPOSITORY_METHOD, JpaIcons.SpringData.Count),
        EXISTS("Exists", ItemComponentsStore.REPOSITORY_METHOD, JpaIcons.SpringData.FindInstance),
        DELETE("Delete", ItemComponentsStore.REPOSITORY_METHOD, JpaIcons.SpringData.Delete),

        QUERY_FIND_INSTANCE("Find Instance", ItemComponentsStore.REPOSITORY_QUERY, JpaIcons.SpringData.FindInstance),
        QUERY_FIND_COLLECTION(
            "Find Collection",
            ItemComponentsStore.REPOSITORY_QUERY,
            JpaIcons.SpringData.FindCollection
        ),
        QUERY_COUNT("Count", ItemComponentsStore.REPOSITORY_QUERY, JpaIcons.SpringData.Count),
        QUERY_EXISTS("Exists", ItemComponentsStore.REPOSITORY_QUERY, JpaIcons.SpringData.FindInstance),
        QUERY_DELETE("Delete", ItemComponentsStore.REPOSITORY_QUERY, JpaIcons.SpringData.Delete),
        QUERY_UPDATE("Update", ItemComponentsStore.REPOSITORY_QUERY, JpaIcons.SpringData.Update)
    }

    override fun actionPerformed(
        project: Project,
        psiFile: PsiFile,
        insertToCaretPosition: Boolean,
    ) {
        // The action stops at once, doing nothing, whenever needToShowDialog returns true for the
        // project.
        if (JpaSectionUtils.needToShowDialog(project)) return

        // Only a TextEditor can supply a caret, so any other kind of editor makes the action a
        // no-op.
        val fileEditor = targetRepositoryFileEditor ?: FileEditorManager.getInstance(project).selectedEditor
        (fileEditor as? TextEditor)?.let { selectedEditor ->
            val selectedClass = psiFile.getSelectedClass(selectedEditor.editor)
                ?: return
            // These start as the caret class and its editor and are replaced below when that class
            // is not a repository.
            var selectedClassFileEditor = selectedEditor
            var selectedClassForInsertion = selectedClass

            // A null dialog ends the action; this happens when the class is neither a repository
            // nor an entity, or is an entity without a qualified name.
            val methodDialog = getRepositoryMethodDialog(methodType, project, selectedClassForInsertion)
                ?: return

            // Entity view repositories are not supported here
            if (RepositorySearch.isRepository(selectedClassForInsertion)
                && InheritanceUtil.isInheritor(
                    selectedClassForInsertion,
                    "com.blazebit.persistence.spring.data.repository.EntityViewRepository"
                )
            ) {
                Item.showNotImplementedDialog(project)
                return
            }

            // The hook sees the dialog before it opens, after the entity-view check has passed.
            beforeShowDialogAction?.invoke(methodDialog)
            // A null wrapper means no method is generated below, though the repository switch that
            // follows still runs.
            val repositoryMethodWrapper = methodDialog.showAndGetRepositoryMethod()

            // When the action starts from an entity, the dialog's repositoryClass must be non-null
            // here. If that class yields no editor, the action ends.
            if (!RepositorySearch.isRepository(selectedClassForInsertion)) {
                selectedClassForInsertion = methodDialog.repositoryClass!!
                selectedClassFileEditor = selectedClassForInsertion.getEditor()
                    ?: return
            }

            if (repositoryMethodWrapper != null) {
                val generateRepositoryMethodHandler =
                    GenerateRepositoryMethodHandler.getInstance(selectedClassForInsertion)
                // If no handler exists for the target class, nothing is generated and no hook
                // fires.
                generateRepositoryMethodHandler?.run {
                    // executeSynchronously makes actionPerformed wait until insertion, the
                    // callback and the focus request have all finished.
                    nonBlocking {
                        // For example, insertToCaretPosition = true gives CARET_ADJUSTED, and
                        // false appends the method at END_OF_CLASS.
                        val position = if (insertToCaretPosition) GenerateRepositoryMethodHandler.Position.CARET_ADJUSTED
                        else GenerateRepositoryMethodHandler.Position.END_OF_CLASS
                        val repositoryMethod = generate(
                            selectedClassFileEditor.editor,
                            selectedClassForInsertion,
                            repositoryMethodWrapper,
                            position
                        )
                        methodCreatedHandler?.invoke(repositoryMethod!!, selectedClassForInsertion)
                        // Focus moves back to the target editor, which may differ from the one the
                        // action started in.
                        selectedClassFileEditor.preferredFocusedComponent?.requestFocus()
                    }
                        .executeSynchronously()
                }
            }
        }
    }

    /**
     * Builds repository-class dialogs from the PsiClass and entity dialogs from the entity's
     * qualified name. The QUERY_ kinds, except QUERY_UPDATE, set isQueryMethod and a title from
     * the resource bundle, while QUERY_UPDATE uses the update dialog as built.
     */
    open fun getRepositoryMethodDialog(
        methodType: MethodType,
        project: Project,
        psiClass: PsiClass,
    ): RepositoryMethodDialog? {
        if (RepositorySearch.isRepository(psiClass)) {
            return when (methodType) {
                MethodType.FIND_INSTANCE -> RepositoryInstanceMethodDialog(project, psiClass)
                MethodType.FIND_COLLECTION -> RepositoryCollectionMethodDialog(project, psiClass)
                MethodType.COUNT -> RepositoryCountMethodDialog(project, psiClass)
                MethodType.EXISTS -> RepositoryExistMethodDialog(project, psiClass)
                MethodType.DELETE -> RepositoryDeleteMethodDialog(project, psiClass)
                MethodType.QUERY_FIND_INSTANCE -> RepositoryInstanceMethodDialog(project, psiClass).apply {
                    isQueryMethod = true
                    title = EntityResourceBundle.message("create.query.find.instance.method")
                }

                MethodType.QUERY_FIND_COLLECTION -> RepositoryCollectionMethodDialog(project, psiClass).apply {
                    isQueryMethod = true
                    title = EntityResourceBundle.message("create.query.find.collection.method")
                }

                MethodType.QUERY_COUNT -> RepositoryCountMethodDialog(project, psiClass).apply {
                    isQueryMethod = true
                    title = EntityResourceBundle.message("create.query.count.method")
                }

                MethodType.QUERY_EXISTS -> RepositoryExistMethodDialog(project, psiClass).apply {
                    isQueryMethod = true
                    title = EntityResourceBundle.message("create.query.exists.method")
                }

                MethodType.QUERY_DELETE -> RepositoryDeleteMethodDialog(project, psiClass).apply {
                    isQueryMethod = true
                    // Only the repository branch hides related-entity attributes for query
                    // deletes; the entity branch leaves that setting as it is.
                    showAttributesRelatedEntities = false
                    title = EntityResourceBundle.message("create.query.delete.method")
                }

                MethodType.QUERY_UPDATE -> RepositoryUpdateMethodDialog(project, psiClass)
            }
        } else if (EntityUtil.isEntity(psiClass)) {
            // An entity class with no qualified name gets no dialog.
            val entityFqn = psiClass.qualifiedName ?: return null

            return when (methodType) {
                MethodType.FIND_INSTANCE -> RepositoryInstanceMethodDialog(project, entityFqn)
                MethodType.FIND_COLLECTION -> RepositoryCollectionMethodDialog(project, entityFqn)
                MethodType.COUNT -> RepositoryCountMethodDialog(project, entityFqn)
                MethodType.EXISTS -> RepositoryExistMethodDialog(project, entityFqn)
                MethodType.DELETE -> RepositoryDeleteMethodDialog(project, entityFqn)
                MethodType.QUERY_FIND_INSTANCE -> RepositoryInstanceMethodDialog(project, entityFqn).apply {
                    isQueryMethod = true
                    title = EntityResourceBundle.message("create.query.find.instance.method")
                }

                MethodType.QUERY_FIND_COLLECTION -> RepositoryCollectionMethodDialog(project, entityFqn).apply {
                    isQueryMethod = true
                    title = EntityResourceBundle.message("create.query.find.collection.method")
                }

                MethodType.QUERY_COUNT -> RepositoryCountMethodDialog(project, entityFqn).apply {
                    isQueryMethod = true
                    title = EntityResourceBundle.message("create.query.count.method")
                }

                MethodType.QUERY_EXISTS -> RepositoryExistMethodDialog(project, entityFqn).apply {
                    isQueryMethod = true
                    title = EntityResourceBundle.message("create.query.exists.method")
                }

                MethodType.QUERY_DELETE -> RepositoryDeleteMethodDialog(project, entityFqn).apply {
                    isQueryMethod = true
                    title = EntityResourceBundle.message("create.query.delete.method")
                }

                MethodType.QUERY_UPDATE -> RepositoryUpdateMethodDialog(project, entityFqn)
            }
        }

        // Reached only for classes that are neither repositories nor entities.
        return null
    }
}
