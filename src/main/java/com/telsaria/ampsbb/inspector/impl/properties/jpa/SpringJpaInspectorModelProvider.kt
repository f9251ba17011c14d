/*
 * Decides when the JPA inspector applies: buildModel wraps the selected property's source in a
 * SpringJpaInspectorModel only for JPA-prefixed keys.
 */
package com.telsaria.ampsbb.inspector.impl.properties.jpa

import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.impl.properties.PropertiesInspectorModelProvider
import com.intellij.psi.PsiFile

class SpringJpaInspectorModelProvider : PropertiesInspectorModelProvider() {
    override fun buildModel(psiFile: PsiFile, selectedProperty: SpringProperty): SpringInspectorModel? {
        // Returns null when the property has no source or its key fails the prefix test. psiFile
        // is not consulted.
        return selectedProperty.source?.takeIf { selectedProperty.isJpaProperty() }?.let(::SpringJpaInspectorModel)
    }
}

/**
 * A raw prefix test on the key. Both spring.jpa.show-sql and spring.data.jpa.repositories.enabled
 * match, while spring.datasource.url does not.
 */
internal fun SpringProperty.isJpaProperty() = key.startsWith("spring.jpa") || key.startsWith("spring.data.jpa")
