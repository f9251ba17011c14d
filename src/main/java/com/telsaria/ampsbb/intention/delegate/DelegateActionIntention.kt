/*
 * Offers a smart delegate action as an intention only where the caret is inside a class that
 * BeanSearch reports as a bean or a repository.
 */
package com.telsaria.ampsbb.intention.delegate

import com.telsaria.ampjpb.intention.ActionIntentionWrapper
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import org.jetbrains.uast.UClass
import org.jetbrains.uast.getUastParentOfType

abstract class DelegateActionIntention(action: SmartDelegateAction) : ActionIntentionWrapper(action, 5) {
    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        if (editor == null) return false

        if (file == null || file.findElementAt(editor.caretModel.offset) == null) return false

        // The nearest enclosing UClass is checked, so a caret in a nested class tests that nested
        // class.
        val uClass = file.findElementAt(editor.caretModel.offset)
            ?.getUastParentOfType<UClass>() ?: return false

        return BeanSearch.isBean(uClass.javaPsi) || BeanSearch.isRepository(uClass.javaPsi)
    }
}
