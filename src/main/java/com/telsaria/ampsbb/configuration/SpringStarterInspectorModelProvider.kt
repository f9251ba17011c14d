/*
 * Chooses the inspector model for a selected property by asking each registered SpringStarter, in
 * extension order, whether it handles the key; the first that does builds the model.
 */
package com.telsaria.ampsbb.configuration

import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.impl.properties.PropertiesInspectorModelProvider
import com.intellij.psi.PsiFile

class SpringStarterInspectorModelProvider : PropertiesInspectorModelProvider() {

    override fun buildModel(psiFile: PsiFile, selectedProperty: SpringProperty): SpringInspectorModel? {
        // The result is null when the property has no source or when no starter accepts its key.
        val propertySource = selectedProperty.source ?: return null
        val namedElements = SpringStarter.EP_NAME.getExtensions(psiFile.project)

        return namedElements.firstOrNull { it.isAvailableInspectorProperty(selectedProperty.key) }?.run {
            buildInspectorModel(selectedProperty.key, propertySource)
        }
    }

}
