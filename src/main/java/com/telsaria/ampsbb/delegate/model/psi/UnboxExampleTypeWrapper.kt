/*
 * Offers an entity to be wrapped into a query-by-example probe. It renders the entity's
 * unabbreviated name with a grayed "via Example.of(...)" hint and names the parameter after the
 * entity class. Implementing CanRenameParameter marks it as supplying its own parameter name.
 */
package com.telsaria.ampsbb.delegate.model.psi

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampintellij.util.decapitalize
import com.telsaria.ampsbb.delegate.model.CanRenameParameter
import com.telsaria.ampsbb.delegate.model.TypeWrapper
import com.intellij.icons.AllIcons
import com.intellij.psi.PsiType
import com.intellij.psi.PsiTypes
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes

class UnboxExampleTypeWrapper(type: PsiType) : PsiTypeWrapper(type, GROUP), CanRenameParameter {

    companion object {
        val GROUP = TypeWrapper.Group("Example from entity", 50)
    }

    override fun render(textRenderer: SimpleColoredComponent,
                        baseTextAttributes: SimpleTextAttributes) {
        val fqn = Fqn.ofFullName(type.canonicalText)
        textRenderer.append(fqn.getName(full = true)) // Just don't abbreviate the entity name. That's it.
        textRenderer.append(" via Example.of(" + fqn.className.decapitalize() + ")",
            SimpleTextAttributes.GRAYED_ATTRIBUTES)
        if (type != PsiTypes.voidType()) {
            textRenderer.setIcon(AllIcons.Nodes.Interface) // Not used for void
        }
    }

    override fun parameterName(originalName: String): String {
        // Ignores originalName: for a type named User the parameter becomes "user", the same name
        // shown inside the rendered Example.of hint.
        return Fqn.ofType(type).className.decapitalize()
    }
}
