/*
 * Chooses the Mongo attribute inspector resolver for the file and lets it build the model; returns
 * null when no resolver applies to that file.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute

import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.SpringInspectorModelProvider
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

class SpringMongoAttributeInspectorModelProvider : SpringInspectorModelProvider {
    override fun buildModel(psiFile: PsiFile, editor: Editor): SpringInspectorModel? {
        val inspector = MongoAttributeInspectorResolver.getInstance(psiFile)
        return inspector?.buildModel(psiFile, editor)
    }
}
