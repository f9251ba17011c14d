/*
 * Shows an icon to the left of a text pane, with the warning icon by default. Callers can change
 * the icon, the text and the text colour after the panel is built.
 */
package com.telsaria.ampjpb.ui.component

import com.intellij.icons.AllIcons
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.Color
import javax.swing.Icon
import javax.swing.JEditorPane

open class InfoWithIconPanel (val textPanel: JEditorPane,
                                       infoIcon: Icon? = AllIcons.General.Warning): BorderLayoutPanel(10, 4){

    private val iconLabel = JBLabel().apply { icon = infoIcon }

    init {
        // Pads only the top and left edges. The 10 and 4 passed to the superclass are the
        // horizontal and vertical gaps between regions.
        border = JBUI.Borders.empty(4, 4, 0, 0)

        addToLeft(iconLabel)
        addToCenter(textPanel)
    }

    fun setIconLabel(newIcon: Icon?) {
        iconLabel.icon = newIcon
    }

    fun setText(str: String?) {
        textPanel.text = str
    }

    fun setTextForeground(color: Color){
        textPanel.foreground = color
    }

}
