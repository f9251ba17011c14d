/*
 * Builds the inspector model for a selected logging property. It loads the logging groups from the
 * property's source, strips a "logging.group." or "logging.level." prefix from the key, and wraps
 * the group with that name in a LoggingGroupInspectorModel. It returns null when the property has
 * no source, neither prefix matches, or no group has that name.
 */
package com.telsaria.ampsbb.inspector.impl.properties.logging

import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.impl.properties.PropertiesInspectorModelProvider
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class LoggingPropertiesInspectorModelProvider(
    private val project: Project
) : PropertiesInspectorModelProvider() {

    /**
     * Resolved on the first buildModel call and reused by later calls on this provider.
     */
    private val loggingGroupService by lazy { LoggingGroupService.getInstance(project) }

    override fun buildModel(psiFile: PsiFile, selectedProperty: SpringProperty): SpringInspectorModel? {
        val source = selectedProperty.source ?: return null
        val loggingGroups = loggingGroupService.loadLoggingGroups(source)
        val prefixes = listOf("logging.group.", "logging.level.")

        // The two prefixes cannot both match one key, so at most one name is looked up. For
        // example, "logging.level.web" gives "web", which matches the group named "web".
        return prefixes
            .filter { selectedProperty.key.startsWith(it) }
            .map { selectedProperty.key.removePrefix(it) }
            .mapNotNull { groupName ->
                loggingGroups.find { it.name == groupName }
            }.firstOrNull()?.let { psi: LoggingGroupPsi ->
                LoggingGroupInspectorModel(psi)
            }
    }
}
