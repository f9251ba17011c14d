/*
 * Gives the generic properties model for every configuration-property file, whatever the caret
 * position. It yields no model at all for other files.
 */
package com.telsaria.ampsbb.inspector.impl.properties

import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.SpringInspectorModelProvider
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

class UnknownPropertiesInspectorModelProvider : SpringInspectorModelProvider {
    override fun buildModel(psiFile: PsiFile, editor: Editor): SpringInspectorModel? {
        if (!SpringUtil.isConfigurationPropertyFile(psiFile)) {
            return null
        }

        return UnknownPropertiesInspectorModel(psiFile)
    }
}
