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
                                     myName: String,
                                     methodPath: String,
                                     defaultValue: String? = null) : BaseSecurityMethodItem(
        model, myName, methodPath, arrayOf<PsiType>(PsiTypes.intType()), defaultValue),
        NumberTableItem.IntegerTableItem
