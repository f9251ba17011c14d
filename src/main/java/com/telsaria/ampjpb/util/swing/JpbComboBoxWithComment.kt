/*
 * Shows combo box items as a main text followed by a space and a comment, each drawn in its own
 * color. Callers build a RenderSettings through the companion renderer builder and pass it in. The
 * renderer keeps that object and reads its providers, icon and colors on every paint, while the
 * sizes are applied only once in the constructor.
 */
package com.telsaria.ampjpb.util.swing

import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.ui.UIUtil

import java.awt.Color
import java.awt.Dimension

import javax.swing.Icon
import javax.swing.JList

class JpbComboBoxWithComment<T>(
    rendererSettings: RenderSettings<T>
) : ComboBox<T>() {
    init {
        renderer = ItemWithCommentTextRenderer(rendererSettings)

        if (maximumSize != null) {
            this.maximumSize = rendererSettings.maximumSize
        }
        if (minimumSize != null) {
            this.minimumSize = rendererSettings.minimumSize
        }
    }

    class ItemWithCommentTextRenderer<T>(private val rendererSettings: RenderSettings<T>) :
        ColoredListCellRenderer<T>() {
        override fun customizeCellRenderer(
            list: JList<out T>,
            value: T,
            index: Int,
            selected: Boolean,
            hasFocus: Boolean
        ) {
            // Null colors fall back to the current list foreground and inactive text colors.
            val foregroundColor = rendererSettings.foregroundColor ?: UIUtil.getListForeground()
            val commentColor = rendererSettings.commentColor ?: UIUtil.getInactiveTextColor()

            icon = rendererSettings.icon
            append(rendererSettings.textProvider(value), SimpleTextAttributes(0, foregroundColor))
            append(" ")
            append(rendererSettings.commentProvider(value), SimpleTextAttributes(0, commentColor))
        }
    }

    class RenderSettings<T> {
        /**
         * Both providers default to toString, so an item "A" with no providers set renders as "A
         * A".
         */
        var textProvider: (T) -> String = { it.toString() }
        var commentProvider: (T) -> String = { it.toString() }
        var icon: Icon? = null
        var foregroundColor: Color? = null
        var commentColor: Color? = null
        var maximumSize: Dimension? = null
        var minimumSize: Dimension? = null
    }

    companion object {
        /**
         * For example, renderer<String> { commentProvider = { "(${it.length})" } } returns
         * settings ready to pass to the constructor.
         */
        fun <T> renderer(initializer: RenderSettings<T>.() -> Unit) : RenderSettings<T> {
            return RenderSettings<T>().also(initializer)
        }
    }
}
