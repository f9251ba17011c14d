/*
 * Turns the class under the editor caret into an inspector model, but only when PojoBeanUtils
 * recognises it as a Mongo document. A file position with no focused class, or a class that is not
 * a document, yields null, so this provider contributes no model.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.document

import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.SpringInspectorModelProvider
import com.telsaria.ampsbb.model.mongo.MongoDocumentPsi
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

class SpringMongoDocumentInspectorModelProvider : SpringInspectorModelProvider {

    override fun buildModel(psiFile: PsiFile, editor: Editor): SpringInspectorModel? {
        val focusedPsiClass = EditorUtils.getFocusedPsiClass(psiFile, editor) ?: return null

        if (PojoBeanUtils.isMongoDocument(focusedPsiClass)) {
            val model = MongoDocumentPsi(focusedPsiClass)
            return SpringMongoDocumentInspectorModel(model)
        }
        return null
    }
}
