/*
 * Decides which inspector model to show for a selected Spring property. Keys starting with
 * "spring.data.mongodb" get a MongoDB model bound to the property's source, and every other key
 * gets null.
 */
package com.telsaria.ampsbb.inspector.impl.properties.mongo

import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.impl.properties.PropertiesInspectorModelProvider
import com.intellij.psi.PsiFile

class SpringDataMongoInspectorModelProvider : PropertiesInspectorModelProvider() {

    override fun buildModel(psiFile: PsiFile, selectedProperty: SpringProperty): SpringInspectorModel? {
        // A property without a source yields null before its key is checked.
        val propertySource = selectedProperty.source ?: return null

        return if (selectedProperty.key.startsWith("spring.data.mongodb")) {
            SpringDataMongoInspectorModel(propertySource, "spring.data.mongodb")
        } else {
            null
        }
    }
}
