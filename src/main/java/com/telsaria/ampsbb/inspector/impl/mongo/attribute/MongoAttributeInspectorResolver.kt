/*
 * Contract for building a Mongo attribute inspector model from a file and editor caret. The
 * companion is an HLanguageService.Provider keyed by this interface's class, through which
 * implementations are obtained.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

interface MongoAttributeInspectorResolver : HLanguageService {

    /**
     * Null means no attribute model applies at the caret position.
     */
    fun buildModel(psiFile: PsiFile , editor: Editor): SpringInspectorModel?

    companion object : HLanguageService.Provider<MongoAttributeInspectorResolver>(MongoAttributeInspectorResolver::class.java)
}
