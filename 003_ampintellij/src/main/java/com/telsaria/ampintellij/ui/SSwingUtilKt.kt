package com.telsaria.ampintellij.ui

import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.ui.components.panels.HorizontalLayout
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.JBEmptyBorder
import com.intellij.util.ui.UIUtil
import java.awt.Color
import java.awt.Component
import java.awt.ItemSelectable
import java.awt.event.ActionEvent
import java.awt.event.FocusEvent
import java.awt.event.FocusListener
import java.awt.event.ItemEvent
import java.awt.event.ItemListener
import javax.swing.CellEditor
import javax.swing.ComboBoxModel
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.border.Border
import javax.swing.event.CellEditorListener
import javax.swing.event.ChangeEvent
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.JTextComponent

/**
 * Unchecked cast: an item of another type set directly on the combo box surfaces as a
 * ClassCastException at the caller, not here.
 */
@Suppress("UNCHECKED_CAST")
var <T> JComboBox<T>.selectedItemTyped: T?
  get() = selectedItem as T
  set(value) {
    selectedItem = value
  }

/**
 * Same unchecked cast as the JComboBox variant; null is passed through when nothing is selected.
 */
@Suppress("UNCHECKED_CAST")
var <T> ComboBoxModel<T>.selectedItemTyped: T?
  get() = selectedItem as T
  set(value) {
    selectedItem = value
  }

/**
 * All three document callbacks, attribute changes included, go to one listener.
 */
inline fun JTextComponent.addDocumentListener(crossinline listener: (DocumentEvent) -> Unit) {
  document.addDocumentListener(object : DocumentListener {
    override fun changedUpdate(e: DocumentEvent) = listener(e)
    override fun insertUpdate(e: DocumentEvent) = listener(e)
    override fun removeUpdate(e: DocumentEvent) = listener(e)
  })
}

inline fun Component.addFocusGainedListener(crossinline listener: (FocusEvent) -> Unit) {
  addFocusListener(object : FocusListener {
    override fun focusGained(e: FocusEvent) = listener(e)

    override fun focusLost(e: FocusEvent) { }
  })
}

inline fun Component.addFocusLostListener(crossinline listener: (FocusEvent) -> Unit) {
  addFocusListener(object : FocusListener {
    override fun focusGained(e: FocusEvent) { }

    override fun focusLost(e: FocusEvent) = listener(e)
  })
}

inline fun CellEditor.addEditingStoppedListener(crossinline listener: (ChangeEvent) -> Unit) {
  addCellEditorListener(object : CellEditorListener {
    override fun editingStopped(e: ChangeEvent) = listener(e)
    override fun editingCanceled(e: ChangeEvent) { }
  })
}

/**
 * An item change fires DESELECTED for the old item and SELECTED for the new one, so each event
 * runs the listener at most once.
 */
inline fun ItemSelectable.addItemSelectedListener(crossinline listener: (ItemEvent) -> Unit) {
  addItemListener(object : ItemListener {
    override fun itemStateChanged(it: ItemEvent) {
      if (it.stateChange == ItemEvent.SELECTED)
        listener(it)
    }
  })
}

inline fun ItemSelectable.addItemDeselectedListener(crossinline listener: (ItemEvent) -> Unit) {
  addItemListener(object : ItemListener {
    override fun itemStateChanged(it: ItemEvent) {
      if (it.stateChange == ItemEvent.DESELECTED)
        listener(it)
    }
  })
}

/**
 * Same selection filter as addItemSelectedListener, but returns the receiver so it can be chained
 * at construction.
 */
inline fun <T: ItemSelectable> T.withItemSelectedListener(crossinline listener: (ItemEvent)
                                                    -> Unit): T {
  addItemListener(object : ItemListener {
    override fun itemStateChanged(it: ItemEvent) {
      if (it.stateChange == ItemEvent.SELECTED)
      listener(it)
    }
  })
  return this
}

fun JComponent.withRegularPanelInsets(): JComponent =
    withBorder(JBEmptyBorder(UIUtil.getRegularPanelInsets()))

fun JComponent.withBorder(border: Border): JComponent = apply {
  setBorder(border)
}

fun button(
    text: String,
    background: Color? = null,
    foreground: Color? = null,
    onClickHandler: (ActionEvent) -> Unit = {}): JButton {
  // The background goes in as a client property for the look and feel to pick up; the foreground
  // is set directly.
  val button = JButton(text)
  if (background != null)
    button.putClientProperty("JButton.backgroundColor", background)
  if (foreground != null)
    button.foreground = foreground
  button.addActionListener(onClickHandler)
  return button
}

fun horizontalLayoutPanel(
    horizontalGap: Int = 5.scaled,
    init: JPanel.() -> Unit = {}): JPanel = JPanel(HorizontalLayout(horizontalGap)).apply(init)

fun horizontalLayoutPanel(
    horizontalGap: Int,
    vararg components: Component): JPanel = horizontalLayoutPanel(horizontalGap) {
  components.forEach { add(it) }
}

val Int.scaled: Int
  get() = JBUIScale.scale(this)

/**
 * The place string is "ActionField"; the button shows the action's template presentation at the
 * toolbar's default minimum size.
 */
fun AnAction.toJComponent(): ActionButton = ActionButton(
    this,
    templatePresentation,
    "ActionField",
    ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE)

fun action(
    icon: Icon,
    text: String? = null,
    actionPerformed: () -> Unit): AnAction = object :
    AnAction({text}, icon) {
  override fun actionPerformed(e: AnActionEvent) {
    actionPerformed()
  }
}
