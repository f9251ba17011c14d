/*
 * Offers the JPA repository action as an intention, except on embeddable classes.
 */
package com.telsaria.ampjpb.intention

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.action.creation.repository.CreateJpaRepositoryAction
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.getSelectedClass
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class CreateRepositoryIntention : ActionIntentionWrapper(
    CreateJpaRepositoryAction(MainResourceBundle.message("Actions.create.repository.text")),
    3
) {

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        // The inherited check runs first, and the selected class is looked up only if it passes.
        if (!super.isAvailable(project, editor, file)) {
            return false
        }

        // Null when the editor or file is missing or getSelectedClass finds nothing, and each of
        // these makes the intention unavailable.
        val psiClass = editor?.let { file?.let { psiFile -> psiFile.getSelectedClass(it) } }
        if (psiClass != null) {
            // Embeddable classes are rejected, and any other selected class qualifies.
            return !EntityUtil.isEmbeddable(psiClass)
        }
        return false
    }
}
