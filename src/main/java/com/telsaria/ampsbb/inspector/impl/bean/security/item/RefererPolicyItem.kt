/*
 * Edits the referrer policy as a choice among the RefererPolicy constants, read from the last
 * policy call or, failing that, the enclosing referrerPolicy call. The table shows each constant's
 * toString text: wrapValue turns that text into the constant's toValue source form, and
 * unwrapArgument maps a parsed argument back by matching enumString.
 */
package com.telsaria.ampsbb.inspector.impl.bean.security.item

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.facet.security.dialog.configurables.items.RefererListCellRenderer
import com.telsaria.ampsbb.inspector.impl.bean.security.SecurityInspectorModel
import com.telsaria.ampsbb.security.header.RefererPolicy
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import javax.swing.ListCellRenderer

internal class RefererPolicyItem(
    model: SecurityInspectorModel,
    myName: String,
    default: String? = null
) : EnumSecurityMethodItem(model, myName, "headers.referrerPolicy.policy", default), OptionsTableItem<String> {

    // Falls back to the enclosing referrerPolicy call when no policy call is present
    override var methodCallPointer: SmartPsiElementPointer<PsiElement>? =
        (model.securityReader("headers.referrerPolicy.policy") { lastMethodCall() }
            ?: model.securityReader("headers.referrerPolicy") { lastMethodCall() })
            ?.sourcePsi?.createSmartPointer()

    override fun getOptions(): LinkedHashSet<String> {
        // Built from the enum's values order, so the options appear in declaration order.
        return LinkedHashSet(RefererPolicy.values().map(RefererPolicy::toString))
    }

    override fun wrapValue(value: String): List<String> {
        val policy = RefererPolicy.values().firstOrNull { it.toString() == value }
        // Text that matches no constant's display string is written as typed.
        return listOf(policy?.toValue() ?: value)
    }

    override fun unwrapArgument(argument: Any?): String {
        val refererPolicy = RefererPolicy.values().firstOrNull { it.enumString() == argument }?.toString()
        // With no match the raw argument text is shown, and a null argument yields "null".
        return refererPolicy ?: argument.toString()
    }

    override fun getRenderer(): ListCellRenderer<*> = RefererListCellRenderer()

}
