/*
 * Popup action that stands for one property source and sets its own label from that source on each
 * update, which runs on a background thread. A YAML document source is labelled with its document
 * number and, when set, its spring.profiles value; any other source uses its toString. Subclasses
 * supply actionPerformed.
 */
package com.telsaria.ampintellij.properties.util

import com.telsaria.ampintellij.properties.CorePropertiesBundle
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.impl.YamlPropertiesFileSource
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.util.text.nullize

internal abstract class PropertySourceAction(val propertySource: PropertySource) : AnAction() {
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun update(e: AnActionEvent) {
        super.update(e)
        e.presentation.text = getPresentableText(propertySource)
    }

    private fun getPresentableText(source: PropertySource): String {
        return if (source is YamlPropertiesFileSource) {
            val builder = StringBuilder()

            // documentIndex counts from zero, so the first document in the file is shown as number
            // 1.
            builder.append(CorePropertiesBundle.message("yaml.document", source.documentIndex + 1))

            val profile = findProfilePropertyValue(source)
            if (profile != null) {
                builder.append(" ").append(CorePropertiesBundle.message("profile.name.segment", profile))
            }

            builder.toString()
        } else {
            source.toString()
        }
    }

    private fun findProfilePropertyValue(source: PropertySource): String? {
        // nullize(true) turns an empty or whitespace-only value into null, so such a profile adds
        // no segment to the label.
        return source.findProperty("spring.profiles")
            ?.value
            ?.nullize(true)
    }
}
