/*
 * Declares a security method item whose signature is a single long parameter, handed to
 * BaseSecurityMethodItem, and typed as a long-valued number table item.
 */
package com.telsaria.ampsbb.inspector.impl.bean.security.item

import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.NumberTableItem
import com.telsaria.ampsbb.inspector.impl.bean.security.SecurityInspectorModel
import com.intellij.psi.PsiType
import com.intellij.psi.PsiTypes

class LongSecurityMethodItem(
        model: SecurityInspectorModel,
        myName: String,
        methodPath: String,
        tooltip: String? = null
) : BaseSecurityMethodItem(model, myName, methodPath, arrayOf<PsiType>(PsiTypes.longType()), tooltip), NumberTableItem.LongTableItem
