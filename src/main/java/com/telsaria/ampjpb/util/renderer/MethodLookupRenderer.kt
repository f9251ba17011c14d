/*
 * Renders each method pointer as an icon, the name, the parameter types in parentheses and a grey
 * return-type suffix, and leaves the cell empty when the pointer no longer resolves.
 */
package com.telsaria.ampjpb.util.renderer

import com.intellij.icons.AllIcons
import com.intellij.psi.PsiMethod
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JList

/**
 * Shows a method of a chooser list as a lookup shows it: name, parameter types and return type,
 * e.g. "findById(Long) : Optional<Owner>". A pointer whose method is gone shows nothing.
 */
class MethodLookupRenderer : ColoredListCellRenderer<SmartPsiElementPointer<PsiMethod>>() {
    override fun customizeCellRenderer(
        list: JList<out SmartPsiElementPointer<PsiMethod>>,
        value: SmartPsiElementPointer<PsiMethod>?,
        index: Int,
        selected: Boolean,
        hasFocus: Boolean
    ) {
        // A null value, or a pointer whose method has been invalidated, leaves the cell blank with
        // no icon.
        val method = value?.element ?: return
        icon = AllIcons.Nodes.Method
        append(method.name)
        // Only the types are shown, not the parameter names, and a method with no parameters gives
        // "()".
        append(method.parameterList.parameters.joinToString(", ", "(", ")") { it.type.presentableText })
        // Constructors have no return type, so they get no suffix.
        method.returnType?.let { append(" : ${it.presentableText}", SimpleTextAttributes.GRAY_ATTRIBUTES) }
    }
}
