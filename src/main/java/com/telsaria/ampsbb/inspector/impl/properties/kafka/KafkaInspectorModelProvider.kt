/*
 * Decides whether the Kafka inspector handles the selected property. It returns a
 * KafkaPropertyInspectorModel for keys that start with spring.kafka, and null otherwise.
 */
package com.telsaria.ampsbb.inspector.impl.properties.kafka

import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.impl.properties.PropertiesInspectorModelProvider
import com.intellij.psi.PsiFile

class KafkaInspectorModelProvider : PropertiesInspectorModelProvider() {
    override fun buildModel(psiFile: PsiFile, selectedProperty: SpringProperty): SpringInspectorModel? {
        // A property without a source gets null before its key is checked, so it never gets a
        // Kafka model.
        val source = selectedProperty.source ?: return null
        if(selectedProperty.key.startsWith("spring.kafka")) {
            return KafkaPropertyInspectorModel(source)
        }
        return null
    }
}
