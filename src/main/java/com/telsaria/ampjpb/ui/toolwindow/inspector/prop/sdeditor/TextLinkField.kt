/*
 * A panel showing a link label whose text is read and set through TextAccessor; clicking the link
 * runs the given listener, and the panel reports fixed insets.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor

import com.intellij.ui.TextAccessor
import com.intellij.ui.components.JBPanel
import com.intellij.ui.components.labels.LinkLabel
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.Insets

class TextLinkField(listener: () -> Unit) : JBPanel<JBPanel<*>>(BorderLayout()), TextAccessor {

  val label = LinkLabel<String>()

  init {
    add(label, BorderLayout.LINE_START)
    label.setListener(
        { _, _ -> listener.invoke() },
        label.text
    )
  }

  override fun getText(): String {
    return label.text
  }

  override fun setText(text: String?) {
    label.text = text
  }

  override fun getInsets(): Insets {
    return JBUI.insets(1, 2)
  }
}
