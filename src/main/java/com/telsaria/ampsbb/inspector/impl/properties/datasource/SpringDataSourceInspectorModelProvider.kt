/*
 * Builds the datasource inspector model for a selected Spring property, or returns null when the
 * property has no source or its key starts with none of the datasource prefixes found in the
 * file's resolve scope. The matched prefix is handed to the model together with the property
 * source.
 */
package com.telsaria.ampsbb.inspector.impl.properties.datasource

import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.impl.properties.PropertiesInspectorModelProvider
import com.telsaria.ampsbb.jpa.datasource.SpringDataSourceManager
import com.intellij.psi.PsiFile

class SpringDataSourceInspectorModelProvider : PropertiesInspectorModelProvider() {
    override fun buildModel(psiFile: PsiFile,
                            selectedProperty: SpringProperty): SpringInspectorModel? {
        val propertySource = selectedProperty.source
            ?: return null
        // The first prefix the sequence yields that the key starts with is used, so sequence order
        // decides ties; for example, a key "a.b.url" with the sequence yielding "a.b" gives the
        // model prefix "a.b".
        val prefix = SpringDataSourceManager.getInstance(psiFile.project)
            .getDataSourcePrefixesSequence(psiFile.resolveScope)
            .firstOrNull { selectedProperty.key.startsWith(it) }
            ?: return null
        return SpringDataSourceInspectorModel(propertySource, prefix)
    }
}
