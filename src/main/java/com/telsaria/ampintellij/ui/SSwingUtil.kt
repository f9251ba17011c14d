/*
 * Swing and IntelliJ UI helpers: fitting a window's height, adding padding on Windows with the new
 * UI, typed combo-box selection, one-lambda adapters for listener interfaces, and small builders
 * for buttons, panels and actions. Window fitting is deferred with invokeLater. It then shrinks
 * the window to zero height and, on Windows with the new UI, grows it by extraHeight, which is the
 * same padding addExtraHeightInWindowsForNewUI adds to a component. Builder helpers return their
 * receiver so calls can be chained. toggleAction keeps its on/off state in the event's
 * presentation through Toggleable.
 */
package com.telsaria.ampintellij.ui

import com.intellij.ide.ui.UISettings
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Toggleable
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.util.SystemInfo
import com.intellij.ui.NewUI
import com.intellij.ui.components.panels.HorizontalLayout
import com.intellij.ui.scale.JBUIScale
import com.intellij.ui.util.minimumHeight
import com.intellij.ui.util.minimumWidth
import com.intellij.ui.util.preferredHeight
import com.intellij.ui.util.preferredWidth
import com.intellij.util.ui.JBEmptyBorder
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import java.awt.Color
import java.awt.Component
import java.awt.Dimension
import java.awt.ItemSelectable
import java.awt.Window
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
import javax.swing.SwingUtilities
import javax.swing.border.Border
import javax.swing.event.CellEditorListener
import javax.swing.event.ChangeEvent
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.JTextComponent

object SSwingUtil {

  /**
   * Runs later on the event dispatch thread, finds the window that holds the component, and does
   * nothing if the component has no window.
   */
  fun packWindowHeight(childComponent: JComponent) = SwingUtilities.invokeLater {
    val window = SwingUtilities.windowForComponent(childComponent)
    window?.resize()
  }

  @JvmStatic
  fun packWindowHeight(window: Window) = SwingUtilities.invokeLater {
    window.resize()
  }

  /**
   * With the new UI on Windows, adds extra height to the preferred size of [component].
   */
  @JvmStatic
  fun addExtraHeightInWindowsForNewUI(component: JComponent) {
    if (!SystemInfo.isWindows || !NewUI.isEnabled()) {
      return
    }
    // Uses the minimum size when the preferred size is zero or less. For example, a preferred
    // height of 0 and a minimum of 30, with compact mode off at scale 1, gives 30 + 20 = 50.
    val height = if (component.preferredHeight > 0) component.preferredHeight else component.minimumHeight
    val width = if (component.preferredWidth > 0) component.preferredWidth else component.minimumWidth
    component.preferredSize = Dimension(width, height + extraHeight)
  }

  /**
   * Shrinks a showing [Window] to its minimal height; with the new UI on Windows, adds extra height.
   */
  private fun Window.resize() {
    if (!isShowing) {
      return
    }
    // Asks for zero height. AWT enlarges a window to its minimum size, so the window ends at the
    // smallest height it allows.
    setSize(width, 0)

    if (SystemInfo.isWindows && NewUI.isEnabled()) {
      // Reads the height after the shrink, so the padding is added to the shrunk height, not to
      // the earlier one.
      val height = height + extraHeight
      val width = width
      setSize(Dimension(width, height))
    }
  }

  /**
   * Extra window height for the new UI on Windows OS.
   */
  private val extraHeight: Int
    get() {
      // Compact mode gets less padding. JBUI.scale applies the IDE scale, so 20 becomes 30 at
      // 150%.
      val height = if (UISettings.getInstance().compactMode) 15 else 20
      return JBUI.scale(height)
    }
}

/**
 * Unchecked cast. Because of erasure nothing is checked here, so an item of another type fails
 * only where it is used. The getter gives null when nothing is selected.
 */
var <T> JComboBox<T>.selectedItemTyped: T?
    get() = this.selectedItem as T
    set(value) {
        this.selectedItem = value
    }
var <T> ComboBoxModel<T>.selectedItemTyped: T?
    get() = this.selectedItem as T
    set(value) {
        this.selectedItem = value
    }

/**
 * The listener is added to the document the component has now. All three callbacks forward to the
 * same lambda, so inserts, removals and attribute changes each call it.
 */
fun JTextComponent.addDocumentListener(listener: (DocumentEvent) -> Unit) {
    this.document.addDocumentListener(object : DocumentListener {
        override fun changedUpdate(event: DocumentEvent) {
            listener(event)
        }

        override fun insertUpdate(event: DocumentEvent) {
            listener(event)
        }

        override fun removeUpdate(event: DocumentEvent) {
            listener(event)
        }
    })
}

/**
 * Forwards only focus gain; focus loss is ignored.
 */
fun Component.addFocusGainedListener(listener: (FocusEvent) -> Unit) {
    addFocusListener(object : FocusListener {
        override fun focusGained(event: FocusEvent) {
            listener(event)
        }

        override fun focusLost(event: FocusEvent) {
        }
    })
}

/**
 * Forwards only focus loss; focus gain is ignored.
 */
fun Component.addFocusLostListener(listener: (FocusEvent) -> Unit) {
    addFocusListener(object : FocusListener {
        override fun focusGained(event: FocusEvent) {
        }

        override fun focusLost(event: FocusEvent) {
            listener(event)
        }
    })
}

/**
 * Only a stop fires the lambda; a cancel is ignored.
 */
fun CellEditor.addEditingStoppedListener(listener: (ChangeEvent) -> Unit) {
    addCellEditorListener(object : CellEditorListener {
        override fun editingStopped(event: ChangeEvent) {
            listener(event)
        }

        override fun editingCanceled(event: ChangeEvent) {
        }
    })
}

/**
 * Forwards only SELECTED events, so the DESELECTED event sent for the old item during a change is
 * dropped.
 */
fun ItemSelectable.addItemSelectedListener(listener: (ItemEvent) -> Unit) {
    addItemListener(object : ItemListener {
        override fun itemStateChanged(event: ItemEvent) {
            if (event.stateChange == ItemEvent.SELECTED) {
                listener(event)
            }
        }
    })
}

fun ItemSelectable.addItemDeselectedListener(listener: (ItemEvent) -> Unit) {
    addItemListener(object : ItemListener {
        override fun itemStateChanged(event: ItemEvent) {
            if (event.stateChange == ItemEvent.DESELECTED) {
                listener(event)
            }
        }
    })
}

/**
 * Does the same as addItemSelectedListener but returns the receiver with its own type, so it can
 * be used inside a builder expression.
 */
fun <T : ItemSelectable> T.withItemSelectedListener(listener: (ItemEvent) -> Unit): T {
    this.addItemListener(object : ItemListener {
        override fun itemStateChanged(event: ItemEvent) {
            if (event.stateChange == ItemEvent.SELECTED) {
                listener(event)
            }
        }
    })
    return this
}

/**
 * Replaces any existing border with an empty border sized to the regular panel insets.
 */
fun JComponent.withRegularPanelInsets(): JComponent =
        withBorder(JBEmptyBorder(UIUtil.getRegularPanelInsets()))

fun JComponent.withBorder(border: Border): JComponent {
    this.border = border
    return this
}

fun button(
        text: String,
        background: Color? = null,
        foreground: Color? = null,
        onClickHandler: (ActionEvent) -> Unit = { }
): JButton {
    val button = JButton(text)
    if (background != null) {
        // The background goes in as a client property under this key, not through setBackground. A
        // null color leaves the default untouched.
        button.putClientProperty("JButton.backgroundColor", background)
    }
    if (foreground != null) {
        button.setForeground(foreground)
    }
    button.addActionListener { event: ActionEvent ->
        onClickHandler(event)
    }
    return button
}

/**
 * Scales a pixel value by the IDE's UI scale factor; for example, 5.scaled is 5 at 100% and 10 at
 * 200%.
 */
val Int.scaled get() = JBUIScale.scale(this)

/**
 * Adds the components to the panel in the order given.
 */
fun horizontalLayoutPanel(horizontalGap: Int, vararg components: Component) =
        horizontalLayoutPanel(horizontalGap) { panel ->
            components.forEach { panel.add(it) }
        }

/**
 * The default gap of 5 scaled pixels is worked out again on each call.
 */
fun horizontalLayoutPanel(
        horizontalGap: Int = 5.scaled,
        init: (JPanel) -> Unit = { }
) = JPanel(HorizontalLayout(horizontalGap)).apply(init)

/**
 * Shows the action as a standalone button, using its template presentation and the toolbar's
 * default minimum button size.
 */
fun AnAction.toJComponent() = ActionButton(
        this,
        this.templatePresentation,
        "ActionField",
        ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE
)

fun action(
        icon: Icon?,
        text: String? = null,
        actionPerformed: () -> Unit
) = object : AnAction({ text }, icon) {
    override fun actionPerformed(e: AnActionEvent) = actionPerformed()
}

fun toggleAction(
        icon: Icon? = null,
        init: AnAction.() -> Unit = { },
        onSelect: (AnActionEvent, Boolean) -> Unit
): AnAction = object : AnAction(icon), Toggleable {
    // Runs the caller's setup with this action as receiver, for example to set presentation text.
    init {
        init()
    }

    override fun update(e: AnActionEvent) {
        Toggleable.setSelected(e.presentation, isSelected(e))
    }

    fun isSelected(e: AnActionEvent) = Toggleable.isSelected(e.presentation)

    override fun actionPerformed(e: AnActionEvent) {
        // The handler gets the new state before the presentation is flipped. If the action is not
        // selected, onSelect gets true, and then the presentation is set to true.
        onSelect(e, !isSelected(e))
        Toggleable.setSelected(e.presentation, !isSelected(e))
    }

}
