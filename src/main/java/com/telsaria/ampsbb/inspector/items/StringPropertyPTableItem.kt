/*
 * Shows one key of a property source as an editable string row. Reads go through the model's
 * getStringPropertyValue inside a read action. Writes run in a write command that either deletes
 * the key or stores the value. The resolved value shown to the user is the parent's resolved
 * value, passed through the project's PropertyResolverService together with the module of the
 * source file.
 */
package com.telsaria.ampsbb.inspector.items

import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.precompute
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.properties.resolver.PropertyResolverService
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.service
import com.intellij.psi.PsiElement

open class StringPropertyPTableItem(
        model: PropertySourceSpringInspectorModel,
        override val propertyKey: String,
        private val name: String,
        private val emptyToNull: Boolean = true,
        private val tooltip: String? = null,
        private val defaultValue: String? = null
) : StringPTableItem<PropertySourceSpringInspectorModel>(model), PropertyPTableItem
{
    override fun getName(): String = name


    // This is backed by precompute using initResolvedValue rather than worked out again in
    // getResolvedValue. If the parent's resolved value is null, the result stays null and the
    // resolver is never called.
    private val resolvedValueProp by precompute(::initResolvedValue)

    private fun initResolvedValue(): String? {
        val module = model.propertySource.file?.module()
        val resolverService = project.service<PropertyResolverService>()
        val v = super.getResolvedValue()
        return v?.let { resolverService.resolvePropertyValue(it, module) }
    }

    override fun doGetValue() = let {
        runReadAction { model.getStringPropertyValue(propertyKey) }
    }

    override val inputPrompt: String? get() = defaultValue

    override fun getTooltipText() = tooltip

    override fun getResolvedValue(): String? = resolvedValueProp

    override fun setValue_(value: String?) {
        WriteCommandAction.runWriteCommandAction(project) {
            // With emptyToNull on (the default), both null and "" remove the property entry
            // entirely. With it off, an empty or null value goes to setPropertyValue instead.
            if (value.isNullOrEmpty() && emptyToNull) {
                model.propertySource.findProperty(propertyKey)?.delete()
            } else {
                model.setPropertyValue(propertyKey, value)
            }
        }
    }

    // The explicit super<PropertyPTableItem> qualifier picks that interface's implementation over
    // the one inherited through StringPTableItem.
    override fun isRelatedToPsiElement(psiElement: PsiElement) = super<PropertyPTableItem>.isRelatedToPsiElement(psiElement)

}
