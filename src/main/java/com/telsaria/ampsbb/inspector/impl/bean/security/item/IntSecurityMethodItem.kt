package com.telsaria.ampsbb.inspector.impl.bean.security.item

import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.NumberTableItem
import com.telsaria.ampsbb.inspector.impl.bean.security.SecurityInspectorModel
import com.intellij.psi.PsiType
import com.intellij.psi.PsiTypes

/**
 * Table item for a security method taking one int parameter. The default is passed through as
 * text, unparsed.
 */
internal class IntSecurityMethodItem(model: SecurityInspectorModel,
                                     name: String,
                                     methodName: String,
                                     defaultValue: String? = null) : BaseSecurityMethodItem(
        model, name, methodName, arrayOf<PsiType>(PsiTypes.intType()), defaultValue),
        NumberTableItem.IntegerTableItem
