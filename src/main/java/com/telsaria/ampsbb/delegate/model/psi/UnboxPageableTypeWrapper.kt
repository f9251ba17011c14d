/*
 * Renders a page-number choice as "Type → Pageable", followed by a grayed hint that the Pageable
 * is built with PageRequest.of(pageNumber, pageSize). It keeps the inherited parameter naming.
 */
package com.telsaria.ampsbb.delegate.model.psi

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampsbb.delegate.model.TypeWrapper
import com.intellij.icons.AllIcons
import com.intellij.psi.PsiType
import com.intellij.psi.PsiTypes
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes

class UnboxPageableTypeWrapper(type: PsiType) : PsiTypeWrapper(type, GROUP) {

    companion object {
        val GROUP = TypeWrapper.Group("Page number", 50)
    }

    override fun render(textRenderer: SimpleColoredComponent,
                        baseTextAttributes: SimpleTextAttributes) {
        val fqn = Fqn.ofFullName(type.canonicalText)
        textRenderer.append(fqn.getName(full = true)) // Just don't abbreviate the entity name. That's it.
        textRenderer.append(" → ", baseTextAttributes)
        textRenderer.append("Pageable")
        // pageNumber and pageSize appear here only as display text; nothing in this class supplies
        // their values.
        textRenderer.append(" via PageRequest.of(pageNumber, pageSize)", SimpleTextAttributes.GRAYED_ATTRIBUTES)
        if (type != PsiTypes.voidType()) {
            textRenderer.setIcon(AllIcons.Nodes.Interface) // Not used for void
        }
    }
}
