// Stand-in for the IntelliJ Platform's UI DSL Cell: one component of a row, with its alignment, comment, bindings and validations.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.ui.validation.DialogValidationRequestor
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.ui.layout.ComponentPredicate
import com.intellij.ui.layout.ValidationInfoBuilder
import com.intellij.util.ui.UIUtil
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Font
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import java.awt.ItemSelectable
import javax.swing.AbstractButton
import javax.swing.BoxLayout
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSlider
import javax.swing.JSpinner
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.JTextComponent

/** Checks registered with cellValidation { }. */
class CellValidation<out T : JComponent?> internal constructor(private val cell: Cell<T>) {
    fun addApplyRule(message: String, condition: () -> Boolean) {
        cell.validationOnApply { if (condition()) error(message) else null }
    }

    fun addInputRule(message: String, condition: () -> Boolean) {
        cell.validationOnInput { if (condition()) error(message) else null }
    }
}

class Cell<out T : JComponent?> internal constructor(internal val dslRow: Row, val component: T, index: Int, view: JComponent? = null) {
    /** What the cell shows: the component (or its scroll pane) with its label, comment and validation text. */
    internal val dslWrapper = JPanel(BorderLayout()).apply { isOpaque = false }
    internal val dslConstraints = gbc(index, 0).apply { insets = Insets(0, if (index == 0) 0 else 6, 0, 0) }
    private val south = JPanel().apply { isOpaque = false; layout = BoxLayout(this, BoxLayout.Y_AXIS); isVisible = false }
    private val errorLabel = JLabel().apply { foreground = UIUtil.getErrorForeground(); isVisible = false; alignmentX = Component.LEFT_ALIGNMENT }
    private var cellLabel: JLabel? = null

    var comment: JEditorPane? = null
        private set

    init {
        dslWrapper.add(view ?: component as JComponent, BorderLayout.CENTER)
        dslWrapper.add(south, BorderLayout.SOUTH)
        south.add(errorLabel)
        dslRow.dslContext.cells[component as JComponent] = this
    }

    private val dialogPanel get() = dslRow.dslContext.dialogPanel
    private val jComponent: JComponent get() = component as JComponent

    private fun relayout() {
        (dslWrapper.parent?.layout as? GridBagLayout)?.setConstraints(dslWrapper, dslConstraints)
        dslWrapper.parent?.revalidate()
    }

    fun align(align: Align): Cell<T> = apply {
        when (align.horizontal) {
            AlignX.FILL -> { dslConstraints.fill = GridBagConstraints.HORIZONTAL; dslConstraints.weightx = maxOf(dslConstraints.weightx, 1.0) }
            AlignX.RIGHT -> { dslConstraints.anchor = GridBagConstraints.EAST; dslConstraints.weightx = maxOf(dslConstraints.weightx, 1.0) }
            AlignX.CENTER -> dslConstraints.anchor = GridBagConstraints.CENTER
            else -> {}
        }
        when (align.vertical) {
            AlignY.FILL -> {
                dslConstraints.fill = if (dslConstraints.fill == GridBagConstraints.HORIZONTAL) GridBagConstraints.BOTH else GridBagConstraints.VERTICAL
                dslConstraints.weighty = 1.0
            }
            AlignY.TOP -> dslConstraints.anchor = GridBagConstraints.NORTHWEST
            AlignY.BOTTOM -> dslConstraints.anchor = GridBagConstraints.SOUTHWEST
            else -> {}
        }
        relayout()
    }

    fun resizableColumn(): Cell<T> = apply {
        dslConstraints.weightx = 1.0
        relayout()
    }

    fun gap(rightGap: RightGap): Cell<T> = apply {
        dslConstraints.insets = Insets(dslConstraints.insets.top, dslConstraints.insets.left, dslConstraints.insets.bottom, if (rightGap == RightGap.SMALL) 0 else 24)
        relayout()
    }

    fun customize(customGaps: UnscaledGaps): Cell<T> = apply {
        dslConstraints.insets = Insets(customGaps.top, customGaps.left, customGaps.bottom, customGaps.right)
        relayout()
    }

    fun comment(comment: String?, maxLineLength: Int = DEFAULT_COMMENT_WIDTH, action: HyperlinkEventAction = HyperlinkEventAction.HTML_HYPERLINK_INSTANCE): Cell<T> = apply {
        this.comment?.let { south.remove(it) }
        this.comment = null
        if (comment != null) {
            val pane = htmlPane(comment, action, true, maxLineLength)
            this.comment = pane
            south.add(pane, 0)
        }
        south.isVisible = this.comment != null || errorLabel.isVisible
        dslWrapper.revalidate()
    }

    fun label(label: String, position: LabelPosition = LabelPosition.LEFT): Cell<T> = label(JLabel(label), position)

    fun label(label: JLabel, position: LabelPosition = LabelPosition.LEFT): Cell<T> = apply {
        cellLabel?.let { dslWrapper.remove(it) }
        cellLabel = label
        label.labelFor = jComponent
        if (position == LabelPosition.LEFT) label.border = javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 6)
        dslWrapper.add(label, if (position == LabelPosition.TOP) BorderLayout.NORTH else BorderLayout.WEST)
        dslWrapper.revalidate()
    }

    fun bold(): Cell<T> = apply { jComponent.font = jComponent.font?.deriveFont(Font.BOLD) }

    fun enabled(isEnabled: Boolean): Cell<T> = apply {
        jComponent.isEnabled = isEnabled
        if (jComponent.componentCount > 0 && jComponent !is JComboBox<*>) setEnabledDeep(jComponent, isEnabled)
        cellLabel?.isEnabled = isEnabled
        comment?.isEnabled = isEnabled
    }

    fun visible(isVisible: Boolean): Cell<T> = apply {
        dslWrapper.isVisible = isVisible
        jComponent.isVisible = isVisible
        dslWrapper.parent?.revalidate()
    }

    fun enabledIf(predicate: ComponentPredicate): Cell<T> = apply { enabled(predicate()); predicate.addListener { enabled(it) } }

    fun enabledIf(property: ObservableProperty<Boolean>): Cell<T> = apply { enabled(property.get()); property.afterChange { enabled(it) } }

    fun visibleIf(predicate: ComponentPredicate): Cell<T> = apply { visible(predicate()); predicate.addListener { visible(it) } }

    fun visibleIf(property: ObservableProperty<Boolean>): Cell<T> = apply { visible(property.get()); property.afterChange { visible(it) } }

    fun applyToComponent(task: T.() -> Unit): Cell<T> = apply { component.task() }

    fun focused(): Cell<T> = apply { dialogPanel.preferredFocusedComponent = jComponent }

    fun accessibleName(name: String): Cell<T> = apply { jComponent.accessibleContext.accessibleName = name }

    /**
     * Width groups are ignored in this stub, so the cell's width is unchanged; in the IntelliJ
     * Platform's UI DSL, cells that share a group name are given the same width.
     */
    fun widthGroup(group: String): Cell<T> = this

    /** Runs the listener on every change of the component's value. */
    fun onChanged(listener: (component: T) -> Unit): Cell<T> = apply { onComponentChange(jComponent) { listener(component) } }

    fun onApply(callback: () -> Unit): Cell<T> = apply { dialogPanel.applyCallbacks += callback }

    fun onReset(callback: () -> Unit): Cell<T> = apply { dialogPanel.resetCallbacks += callback }

    fun onIsModified(callback: () -> Boolean): Cell<T> = apply { dialogPanel.isModifiedCallbacks += callback }

    fun validationOnApply(callback: ValidationInfoBuilder.(T) -> ValidationInfo?): Cell<T> = apply {
        val builder = ValidationInfoBuilder(jComponent)
        dialogPanel.validationsOnApply += jComponent to { builder.callback(component) }
    }

    fun validationOnInput(callback: ValidationInfoBuilder.(T) -> ValidationInfo?): Cell<T> = apply {
        val builder = ValidationInfoBuilder(jComponent)
        val first = dialogPanel.validationsOnInput.none { it.first === jComponent }
        dialogPanel.validationsOnInput += jComponent to { builder.callback(component) }
        if (first) validationRequestor(DialogValidationRequestor { _, validate -> onComponentChange(jComponent) { validate() } })
    }

    /** Adds an apply-time check that fails with the message when the condition holds. */
    fun addValidationRule(message: String, condition: (T) -> Boolean): Cell<T> =
        validationOnApply { if (condition(it)) error(message) else null }

    fun cellValidation(init: CellValidation<T>.(T) -> Unit): Cell<T> = apply { CellValidation(this).init(component) }

    fun validationRequestor(validationRequestor: DialogValidationRequestor): Cell<T> = apply {
        val c = jComponent
        dialogPanel.validationRequestors += { parentDisposable, validate ->
            validationRequestor.subscribe(parentDisposable) {
                dialogPanel.validateOnInput(c)
                validate()
            }
        }
    }

    /** The older form: the requestor gets only the callback that runs the validation. */
    fun validationRequestor(validationRequestor: (validate: () -> Unit) -> Unit): Cell<T> =
        validationRequestor(DialogValidationRequestor { _, validate -> validationRequestor(validate) })

    /** The older name of validationOnApply. */
    fun validationInfo(validation: ValidationInfoBuilder.(T) -> ValidationInfo?): Cell<T> = validationOnApply(validation)

    internal fun dslShowValidation(info: ValidationInfo?) {
        errorLabel.text = info?.message ?: ""
        errorLabel.foreground = if (info != null && info.warning) UIUtil.getContextHelpForeground() else UIUtil.getErrorForeground()
        errorLabel.isVisible = info != null
        south.isVisible = comment != null || errorLabel.isVisible
        dslWrapper.revalidate()
        dslWrapper.repaint()
    }

    /** Binds the component's value to a property that DialogPanel.apply()/reset() write and read. */
    fun <V> bind(componentGet: (T) -> V, componentSet: (T, V) -> Unit, prop: MutableProperty<V>): Cell<T> = apply {
        componentSet(component, prop.get())
        dialogPanel.resetCallbacks += { componentSet(component, prop.get()) }
        dialogPanel.applyCallbacks += { prop.set(componentGet(component)) }
        dialogPanel.isModifiedCallbacks += { componentGet(component) != prop.get() }
    }
}

/** Calls the listener whenever the component's value changes. */
internal fun onComponentChange(c: JComponent, listener: () -> Unit) {
    when (c) {
        is JTextComponent -> c.document.addDocumentListener(object : DocumentListener {
            override fun insertUpdate(e: DocumentEvent) = listener()
            override fun removeUpdate(e: DocumentEvent) = listener()
            override fun changedUpdate(e: DocumentEvent) = listener()
        })
        is JComboBox<*> -> c.addItemListener { listener() }
        is AbstractButton -> c.addItemListener { listener() }
        is JSlider -> c.addChangeListener { listener() }
        is JSpinner -> c.addChangeListener { listener() }
        is com.intellij.openapi.ui.TextFieldWithBrowseButton -> onComponentChange(c.textField, listener)
        is ItemSelectable -> c.addItemListener { listener() }
        else -> c.addPropertyChangeListener { listener() }
    }
}
