/*
 * Shows one SpringProperty of a test context as a named row whose value can be edited or deleted.
 * The name and the resolved value are computed through precompute delegates. The resolved value
 * takes the superclass's resolved value and runs it through PropertyResolverService with the test
 * class's module, which may be null. Edits go straight to the property inside a write command on
 * the property's file.
 */
package com.telsaria.ampsbb.test.inspector.context.items

import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.precompute
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.telsaria.ampsbb.properties.resolver.PropertyResolverService
import com.telsaria.ampsbb.test.inspector.context.BaseTestContextInspectorModel
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.service

class PropertyItem(
    model: BaseTestContextInspectorModel,
    private val testProperty: SpringProperty,
    private val isEditable: Boolean = true
) : SpringInspectorModelItem<BaseTestContextInspectorModel, String>(model) {

    private val nameProp: String by precompute { testProperty.key }
    /**
     * This value comes from initResolvedValue. A null base value stays null, and the resolver is
     * not called for it.
     */
    private val resolvedValueProp: String? by precompute { initResolvedValue() }

    override fun getName(): String = nameProp

    override fun isEditable(): Boolean = isEditable

    override fun getResolvedValue(): String? = resolvedValueProp

    private fun initResolvedValue(): String? {
        val psiClass = model.psiClass
        val module = if (psiClass != null) psiClass.module() else null
        val resolverService = project.service<PropertyResolverService>()
        val resolvedValue = super.getResolvedValue()
        return resolvedValue?.let {
            resolverService.resolvePropertyValue(it, module)
        }
    }

    override fun doGetValue(): String = testProperty.value

    override fun setValue_(value: String?) {
        val runnable = Runnable {
            // A null or empty edit removes the property instead of storing an empty value, so
            // clearing the cell deletes the entry.
            if (value.isNullOrEmpty()) {
                testProperty.delete()
            } else {
                testProperty.value = value
            }
        }
        val psiElement = testProperty.psiElement
        // When the property has no PSI element, the file argument given to the command is null.
        WriteCommandAction.runWriteCommandAction(
            project,
            "Update Test Property Value",
            null,
            runnable,
            psiElement?.containingFile
        )
    }
}
