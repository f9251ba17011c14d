/*
 * Decides whether a selected Spring property gets the Liquibase inspector. buildModel returns null
 * unless the file belongs to a module, the property has a source and its key starts with
 * spring.liquibase.
 */
package com.telsaria.ampsbb.inspector.impl.properties.liquibase

import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.impl.properties.PropertiesInspectorModelProvider
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.psi.PsiFile

class LiquibaseInspectorModelProvider : PropertiesInspectorModelProvider() {

    override fun buildModel(psiFile: PsiFile, selectedProperty: SpringProperty): SpringInspectorModel? {
        val module = ModuleUtilCore.findModuleForFile(psiFile) ?: return null
        val source = selectedProperty.source ?: return null
        // There is no trailing dot in this prefix, so a key such as spring.liquibaseX also
        // matches.
        if (selectedProperty.key.startsWith("spring.liquibase")) {
            return LiquibaseInspectorModel(module, source)
        }
        return null
    }
}
