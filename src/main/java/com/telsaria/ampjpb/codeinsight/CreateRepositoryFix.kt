/*
 * Quick fix for an unresolved reference that opens a repository creation dialog with the class
 * name fixed to the reference's text, then binds the reference to the first class created. It is
 * always available and runs outside a write action so the modal dialog can show; only the
 * rebinding is wrapped in a write command.
 */
package com.telsaria.ampjpb.codeinsight

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.creation.repository.RepositoryCreationDialog
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.firstClass
import com.intellij.codeInsight.intention.impl.BaseIntentionAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiReference
import javax.swing.Icon

internal class CreateRepositoryFix(val ref: PsiReference) : BaseIntentionAction(), Iconable {

    override fun getText(): String {
        // The ellipsis signals that invoking opens a dialog.
        return "$familyName..."
    }

    override fun getFamilyName(): String {
        return MainResourceBundle.message("create") + " " + MainResourceBundle.message("spring.data.repository")
    }

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile): Boolean {
        return true
    }

    override fun startInWriteAction(): Boolean {
        return false
    }

    /**
     * A cancelled dialog returns null and stops here. Every created file is opened without focus,
     * but only the first file's first class is used for binding.
     */
    override fun invoke(project: Project, editor: Editor?, file: PsiFile) {
        val dialog = RepositoryCreationDialog(project, file.containingDirectory, DomainEntityType.JPA)
        dialog.setClassNameEnabled(false)
        dialog.className = ref.canonicalText
        val repositories = dialog.showAndGetResult() ?: return
        if (repositories.isNotEmpty()) {
            repositories.forEach { repo -> repo.navigate(false) }
            val repositoryClass = (repositories.first()).firstClass ?: return

            WriteCommandAction.runWriteCommandAction(
                project,
                Runnable {
                    // Binding goes through the TemplateHelper for the element; if none applies,
                    // the reference stays as it was.
                    ref.element.let {
                        val helper = TemplateHelper.getInstance(it)
                        helper?.bindToElement(ref, repositoryClass)
                    }
                }
            )
        }
    }

    override fun getIcon(flags: Int): Icon {
        return JpaIcons.SpringData.Repository
    }
}
