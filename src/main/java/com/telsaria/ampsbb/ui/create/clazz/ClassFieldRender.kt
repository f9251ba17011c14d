/*
 * Renders each ClassInfo in a Swing list as its class name, styled by kind, then its package in
 * gray. Every non-null cell also gets the same icon and help tooltip.
 */
package com.telsaria.ampsbb.ui.create.clazz

import com.telsaria.ampintellij.ui.JpbColor
import com.telsaria.ampjpb.util.getPackage
import com.telsaria.ampsbb.delegate.ui.DelegateQuickPreviewAction
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.ui.UiUtils
import com.intellij.psi.createSmartPointer
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JList

open class ClassFieldRender : ColoredListCellRenderer<ClassInfo>() {

    /**
     * Color for the names of NewClassInfo entries, which marks classes that are still to be
     * created.
     */
    private val justCreatedMapperColor = JpbColor.GREEN

    override fun customizeCellRenderer(list: JList<out ClassInfo>, value: ClassInfo?, index: Int, selected: Boolean, hasFocus: Boolean) {
        // A null value gets no text, icon or tooltip.
        if (value == null) return

        when (value) {
            is ExistingClassInfo -> {
                // A missing name renders as empty text, so only the separator and package appear.
                val className = value.className ?: ""
                append(className)
            }

            is NewClassInfo -> append(
                value.className,
                SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, justCreatedMapperColor)
            )

            is StubClassInfo -> append("<" + value.className + ">")
        }

        // The space is appended even when the name is empty, so it always precedes the package
        // text.
        append(" ")

        // Without a directory the package part is an empty string.
        val path = value.psiDirectory
            ?.let { it.getPackage() }
            ?: ""

        append(path, SimpleTextAttributes.GRAY_ATTRIBUTES)

        icon = AllIcons.Graph.NodeSelectionMode

        // Lets the quick preview action resolve the class behind this cell
        UiUtils.putUserData(this, DelegateQuickPreviewAction.PSI_RENDERER_ELEMENT, (value as? ExistingClassInfo)?.psiClass?.createSmartPointer())

        toolTipText = SpringBundle.message("spring.action.viewClassHelp")
    }
}
