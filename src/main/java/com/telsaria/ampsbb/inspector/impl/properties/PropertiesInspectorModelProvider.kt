/*
 * Finds the Spring property under the editor caret in a configuration-property file and passes it
 * to a subclass, which builds the inspector model.
 */
package com.telsaria.ampsbb.inspector.impl.properties

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampintellij.properties.util.PropertySourceSelector
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.SpringInspectorModelProvider
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

abstract class PropertiesInspectorModelProvider: SpringInspectorModelProvider {
    /**
     * Null means the file is not a configuration-property file. A file with no property source or
     * no property at the caret gets the generic model instead.
     */
    final override fun buildModel(psiFile: PsiFile, editor: Editor): SpringInspectorModel? {
        if (!SpringUtil.isConfigurationPropertyFile(psiFile)) {
            return null
        }

        val propertySources = PropertySource.create(psiFile)
        val propertySource = with(PropertySourceSelector) { editor.getPropertySourceAtCaret(propertySources) }
                ?: return UnknownPropertiesInspectorModel(psiFile)

        val caretOffset = editor.caretModel.offset
        // When several ranges hold the caret, the last one listed wins: ranges 0–50 and 30–60 with
        // the caret at 40 pick the second.
        val selectedProperty = propertySource.properties
                .lastOrNull { it.psiElement?.textRange?.containsOffset(caretOffset) == true }
                ?: return UnknownPropertiesInspectorModel(psiFile)

        return buildModel(psiFile, selectedProperty)
    }

    abstract fun buildModel(psiFile: PsiFile, selectedProperty: SpringProperty): SpringInspectorModel?
}
