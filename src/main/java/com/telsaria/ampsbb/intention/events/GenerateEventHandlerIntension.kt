/*
 * Offers the event handler action as an intention, passing 5 with it to the wrapper. The intention
 * is available only with an editor, a file that has an element at the caret, and a selected class
 * that is a bean.
 */
package com.telsaria.ampsbb.intention.events

import com.telsaria.ampjpb.intention.ActionIntentionWrapper
import com.telsaria.ampjpb.util.getSelectedClass
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class GenerateEventHandlerIntension : ActionIntentionWrapper(CreateEventHandlerAction(), 5) {
    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        editor ?: return false
        if (file == null || file.findElementAt(editor.caretModel.offset) == null) return false
        val selectedClass = file.getSelectedClass(editor) ?: return false
        return BeanSearch.isBean(selectedClass)
    }
}
