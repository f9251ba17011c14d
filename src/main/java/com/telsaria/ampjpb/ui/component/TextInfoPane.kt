/*
 * Sets up a read-only, transparent, borderless HTML pane with zero margins that shows the given
 * text and attaches the hyperlink listener if one is given.
 */
package com.telsaria.ampjpb.ui.component

import com.intellij.util.ui.HTMLEditorKitBuilder
import com.intellij.util.ui.JBUI
import javax.swing.JEditorPane
import javax.swing.event.HyperlinkListener

open class TextInfoPane(textInfo: String = "", hyperLinkListener: HyperlinkListener? = null) : JEditorPane() {

    init {
        editorKit = HTMLEditorKitBuilder.simple()
        isEditable = false
        isOpaque = false
        border = null
        margin = JBUI.emptyInsets()
        this.text = textInfo
        hyperLinkListener?.let {
            addHyperlinkListener(it)
        }
    }
}
