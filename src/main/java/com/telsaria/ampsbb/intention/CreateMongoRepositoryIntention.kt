/*
 * Offers the create-Mongo-repository action as an editor intention. It appears only when the caret
 * lies inside a class that PojoBeanUtils reports as a Mongo document and the wrapper's
 * checkElementOffset accepts the caret element.
 */
package com.telsaria.ampsbb.intention

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.intention.ActionIntentionWrapper
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.util.getSelectedClass
import com.telsaria.ampsbb.mongo.CreateMongoRepositoryAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class CreateMongoRepositoryIntention : ActionIntentionWrapper(
        CreateMongoRepositoryAction(MainResourceBundle.message("create.mongo.repository")),
        3) {

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        if (editor == null) {
            return false
        }

        file ?: return false
        // Without a PSI element at the caret offset, for example when the file is empty, the
        // intention is hidden before any class lookup.
        val element = file.findElementAt(editor.caretModel.offset) ?: return false

        val aClass = file.getSelectedClass(editor) ?: return false
        return PojoBeanUtils.isMongoDocument(aClass) && checkElementOffset(aClass, element)
    }

}
