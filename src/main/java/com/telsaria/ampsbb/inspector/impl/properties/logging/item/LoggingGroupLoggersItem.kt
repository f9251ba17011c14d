/*
 * Inspector row that shows a group's loggers as one string. It reads and writes that string
 * through ProfileService, using the group property's key within the model's property source.
 */
package com.telsaria.ampsbb.inspector.impl.properties.logging.item

import com.telsaria.ampsbb.inspector.impl.properties.logging.LoggingGroupInspectorModel
import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.telsaria.ampsbb.service.ProfileService
import com.intellij.openapi.command.WriteCommandAction

class LoggingGroupLoggersItem(
    model: LoggingGroupInspectorModel
) : SpringInspectorModelItem<LoggingGroupInspectorModel, String>(model) {

    val profileService = ProfileService.getInstance(project)

    override fun getName() = "Loggers"

    override fun doGetValue(): String? {
        val key = model.loggingGroup.groupProperty.key
        // Without a property source, the row shows no value.
        model.propertySource?.let {
            return profileService.getStringPropertyValue(key, it)
        }
        return null
    }

    override fun setValue_(value: String?) {
        requireNotNull(value)
        WriteCommandAction.runWriteCommandAction(project) {
            val key = model.loggingGroup.groupProperty.key
            // Without a property source, the write is skipped, although the write command still
            // runs.
            model.propertySource?.let {
                profileService.setPropertyValue(key, value, it)
            }
        }
    }
}
