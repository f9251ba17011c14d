/*
 * Decides whether a selected property gets the server settings inspector. It returns a model only
 * when the file belongs to a module, the property has a source, and its key starts with "server".
 */
package com.telsaria.ampsbb.inspector.impl.properties.server

import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.impl.properties.PropertiesInspectorModelProvider
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.psi.PsiFile

class ServerSettingsInspectorModelProvider : PropertiesInspectorModelProvider() {

    override fun buildModel(
        psiFile: PsiFile,
        selectedProperty: SpringProperty
    ): SpringInspectorModel? {
        // Each of these early returns yields null, meaning no server model is offered.
        val module = ModuleUtilCore.findModuleForFile(psiFile) ?: return null
        val source = selectedProperty.source ?: return null
        return if (selectedProperty.key.startsWith("server")) {
            ServerSettingsInspectorModel(module, source)
        } else null
    }
}
