package com.telsaria.ampsbb.inspector.impl.bean.security.item

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.inspector.impl.bean.security.SecurityInspectorModel
import com.intellij.psi.PsiType
import com.intellij.psi.PsiTypes

/**
 * Table item for a security method taking one boolean parameter. A null default becomes a null
 * default string, so no value is preselected.
 */
internal class BooleanSecurityMethodItem(model: SecurityInspectorModel,
                                         name: String,
                                         methodName: String,
                                         default: Boolean? = null) : BaseSecurityMethodItem(
        model, name, methodName, arrayOf<PsiType>(PsiTypes.booleanType()), default?.toString()),
        OptionsTableItem<String> {
    /**
     * The options list true before false; getOptions keeps this order after the leading empty
     * entry.
     */
    val options = arrayOf(true, false)

    // Empty entry first, so the value can be left unset
    override fun getOptions(): LinkedHashSet<String> = LinkedHashSet(listOf("") + options.map { it.toString() })
}
