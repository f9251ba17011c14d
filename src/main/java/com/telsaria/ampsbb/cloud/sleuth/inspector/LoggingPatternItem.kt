/*
 * Table row for the logging.pattern.level key, labelled from the Spring Cloud bundle. Edits run
 * inside a write command: an empty value removes the key, and YAML sources get the text
 * double-quoted before it is stored through the model.
 */
package com.telsaria.ampsbb.cloud.sleuth.inspector

import com.telsaria.ampintellij.properties.impl.YamlPropertiesFileSource
import com.telsaria.ampintellij.util.doubleQuoted
import com.telsaria.ampsbb.cloud.msg.SpringCloudBundle
import com.telsaria.ampsbb.inspector.items.PropertySourceSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem
import com.intellij.openapi.command.WriteCommandAction

class LoggingPatternItem(model: PropertySourceSpringInspectorModel) : StringPropertyPTableItem(
    model,
    "logging.pattern.level",
    SpringCloudBundle.message("spring.sleuth.logging.pattern")
) {

    override fun setValue_(value: String?) {
        // IntelliJ only lets file edits happen in a write action, and running them as a command
        // also makes the change undoable.
        WriteCommandAction.runWriteCommandAction(project) {
            // Null and "" both mean clear: if the key is absent, findProperty gives null and
            // nothing changes.
            if (value.isNullOrEmpty()) {
                model.propertySource.findProperty(propertyKey)?.delete()
            } else {
                // YAML sources store the pattern as a double-quoted string
                val valueToSet = when (model.propertySource) {
                    is YamlPropertiesFileSource -> value.doubleQuoted
                    else -> value
                }
                model.setPropertyValue(propertyKey, valueToSet)
            }
        }
    }

}
