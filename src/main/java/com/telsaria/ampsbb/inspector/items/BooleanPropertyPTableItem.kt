/*
 * Table item that edits one boolean key in a property source. Reads parse the stored string;
 * writes run as an undoable write command. A resolved display value is derived from the inherited
 * one through the project's property resolver.
 */
package com.telsaria.ampsbb.inspector.items

import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.precompute
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.properties.resolver.PropertyResolverService
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.service

open class BooleanPropertyPTableItem(
        model: PropertySourceSpringInspectorModel,
        override val propertyKey: String,
        private val name: String,
        private val defaultValue: Boolean? = null,
        private val tooltip: String? = null)
    : BooleanPTableItem<PropertySourceSpringInspectorModel>(model), PropertyPTableItem {
    override fun getName(): String = name
    override fun getDefaultValue(): Boolean? = defaultValue


    /**
     * Filled through the precompute delegate from initResolvedValue.
     */
    private val resolvedValueProp: String? by precompute { initResolvedValue() }

    override fun getResolvedValue(): String? = resolvedValueProp

    override fun doGetValue(): Boolean? {
        return runReadAction {
            // toBoolean is true only for "true" in any case, so "yes" or "1" read as false; the
            // default applies only when the key is absent.
            model.getStringPropertyValue(propertyKey)?.toBoolean() ?: defaultValue
        }
    }

    /**
     * Returns null when the inherited resolved value is null; the module is passed on even when
     * null.
     */
    private fun initResolvedValue(): String? {
        val module = model.propertySource.file?.module()
        return project.service<PropertyResolverService>().resolvePropertyValue(super.getResolvedValue() ?: return null, module)
    }

    override fun setValue_(value: Boolean?) {
        WriteCommandAction.runWriteCommandAction(project) {
            // A null value is passed on as null so the key is cleared.
            model.setPropertyValue(propertyKey, value?.toString())
        }
    }

    override fun getTooltipText(): String? = tooltip
}
