/*
 * Wraps a PsiType for display and comparison. The short name is computed once at construction.
 * render appends that name, then the package in grey, and sets the interface or class icon chosen
 * at construction unless the type is void; it then attaches a help tooltip. Equality and hashing
 * use only the canonical text plus the exact runtime class, so wrappers of the same type from
 * different subclasses are unequal, and group and icon never matter.
 */
package com.telsaria.ampsbb.delegate.model.psi

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampjpb.util.toPsiClass
import com.telsaria.ampsbb.delegate.model.TypeWrapper
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.icons.AllIcons
import com.intellij.psi.PsiType
import com.intellij.psi.PsiTypes
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes

import javax.swing.Icon

@Suppress("UnstableApiUsage", "UnnecessaryVariable")
open class PsiTypeWrapper(
        final override val type: PsiType,
        override val group: TypeWrapper.Group = TypeWrapper.Group(""),
        open val descriptorIcon: Icon = if (type.toPsiClass()?.isInterface == true) AllIcons.Nodes.Interface else AllIcons.Nodes.Class
) : TypeWrapper {

    override val name: String = Fqn.ofFullName(type.canonicalText).getName(false)

    override fun render(textRenderer: SimpleColoredComponent, baseTextAttributes: SimpleTextAttributes) {
        val fqn = Fqn.ofFullName(type.canonicalText)
        textRenderer.append(fqn.getName(false))
        textRenderer.append(" ")
        // A type with no package still gets a space and an empty grey segment.
        val packageName = fqn.packageName ?: ""
        textRenderer.append(packageName, SimpleTextAttributes.GRAYED_ATTRIBUTES)

        if (type != PsiTypes.voidType()) {
            textRenderer.icon = descriptorIcon
        }
        textRenderer.toolTipText = SpringBundle.message("spring.delegate.viewClassHelp")
    }

    override fun hashCode() = 31 * type.canonicalText.hashCode() +
            javaClass.hashCode()

    override fun equals(other: Any?): Boolean {
        if (other !is PsiTypeWrapper) return false
        if (other.javaClass != javaClass) return false
        return this.type.canonicalText == other.type.canonicalText
    }
}
