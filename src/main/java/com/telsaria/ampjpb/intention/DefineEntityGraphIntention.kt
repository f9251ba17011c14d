/*
 * Editor intention that, at a caret inside a repository method, opens a RepositoryGraphEditor
 * dialog for that method. isAvailable walks from the caret element up to the enclosing UAST method
 * and its Java PsiMethod. It requires the containing class to be a repository whose domain class
 * is an entity, and rejects methods annotated @Modifying. It then accepts either an @Query method
 * or one whose parsed type is Find. doInvoke repeats the caret-to-method lookup without those
 * checks and hands the wrapped method to invoke, which RepoIntention callers can also reach
 * directly.
 */
package com.telsaria.ampjpb.intention

import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.model.RepositoryMethod
import com.telsaria.ampjpb.model.RepositoryMethodPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo.RepositoryGraphEditor
import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.codeInsight.FileModificationService
import com.intellij.icons.AllIcons
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.openapi.util.Iconable.IconFlags
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMethod
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getUastParentOfType
import javax.swing.Icon

class DefineEntityGraphIntention : JpaBaseIntentionAction(), Iconable, RepoIntention {
    override fun getFamilyName(): String {
        return EntityResourceBundle.message("define.entity.graph")
    }

    override fun getText(): String {
        return familyName
    }

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        // run is inline, so each return false inside this block exits isAvailable itself, not just
        // the block.
        return super.isAvailable(project, editor, file) && run {
            if (editor == null || file == null) {
                return false
            }
            val offset = editor.caretModel.offset
            val element = file.findElementAt(offset) ?: return false
            val method = element.getUastParentOfType<UMethod>(UMethod::class.java) ?: return false
            val repoMethodJavaPsi = (method.javaPsi as? PsiMethod) ?: return false

            val methodContainingClass = repoMethodJavaPsi.containingClass ?: return false
            if (!RepositorySearch.isRepository(methodContainingClass)) {
                return false
            }

            // Methods that modify data are never offered, even when they also carry @Query.
            if (AnnotationUtil.findAnnotation(
                    repoMethodJavaPsi,
                    "org.springframework.data.jpa.repository.Modifying"
                ) != null
            ) {
                return false
            }

            // A null domain class reaches the elvis branch, and a non-entity returns false inside
            // also, so both cases hide the intention.
            RepositorySearch.getInstance(project).getDomainClass(methodContainingClass)?.also { domClass ->
                if (!EntityUtil.isEntity(domClass)) {
                    return false
                }
            } ?: return false

            if (AnnotationUtil.findAnnotation(
                    repoMethodJavaPsi,
                    "org.springframework.data.jpa.repository.Query"
                ) != null
            ) {
                return true
            }

            // Without @Query the method name is parsed; any exception from that parse makes the
            // intention unavailable instead of surfacing in the editor.
            return try {
                RepositoryMethodPsi.getInstance(repoMethodJavaPsi).type == RepositoryMethod.MethodType.Find
            } catch (e: Exception) {
                false
            }
        }
    }

    override fun doInvoke(project: Project, editor: Editor?, file: PsiFile?) {
        if (editor == null || file == null) {
            return
        }

        // Stops when the file cannot be made writable, such as a read-only file.
        if (!FileModificationService.getInstance().prepareFileForWrite(file)) {
            return
        }
        val psi = findRepositoryMethod(editor, file) ?: return
        invoke(psi)
    }


    override fun invoke(repoMethod: RepositoryMethodPsi) {
        val editor = RepositoryGraphEditor(repoMethod)
        editor.show()
    }

    private fun findRepositoryMethod(editor: Editor, file: PsiFile): RepositoryMethodPsi? {
        val offset: Int = editor.getCaretModel().getOffset()
        val element = file.findElementAt(offset) ?: return null
        val uMethod = element.getUastParentOfType<UMethod>(UMethod::class.java) ?: return null
        val psiMethod = uMethod.javaPsi as? PsiMethod ?: return null
        return RepositoryMethodPsi.getInstance(psiMethod)
    }

    override fun getIcon(@IconFlags flags: Int): Icon {
        return AllIcons.Graph.Layout
    }

    /**
     * Returns false so the modal graph editor is not opened inside a write action.
     */
    override fun startInWriteAction(): Boolean {
        return false
    }
}
