package com.telsaria.ampsbb.util

import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.util.getSelectedClass
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile

object MongoDbUtils {

    /**
     * Prefers the class at the caret when it is a Mongo document; otherwise falls back to a
     * MongoDB domain class found in the same file.
     */
    fun PsiFile.getSelectedMongoDocumentOrFirst(editor: Editor): PsiClass? {
        val selectedClass = this.getSelectedClass(editor)
        return if (PojoBeanUtils.isMongoDocument(selectedClass)) {
            selectedClass
        } else {
            // Falls back to the MongoDB domain class of this file, also when nothing is selected.
            PojoBeanUtils.getDomainClass(this, DomainEntityType.MONGODB)
        }
    }
}
