// Stand-in for the IntelliJ Platform's Kotlin UI DSL: panel { row { … } } builds real Swing components in a grid.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.TitledSeparator
import com.intellij.ui.layout.ComponentPredicate
import java.awt.Component
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.ButtonGroup
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSeparator
import javax.swing.UIManager

private val spacing = IntelliJSpacingConfiguration()

/** What one panel { } call collects while it builds: bindings and validations for the resulting DialogPanel. */
internal class DslContext {
    val dialogPanel = DialogPanel(GridBagLayout())
    val buttonsGroups = ArrayDeque<ButtonsGroup>()
    val cells = HashMap<JComponent, Cell<*>>()

    init {
        dialogPanel.validationView = { c, info -> cells[c]?.showValidation(info) ?: run { c.toolTipText = info?.message } }
    }
}

fun panel(init: Panel.() -> Unit): DialogPanel {
    val context = DslContext()
    val root = Panel(context, context.dialogPanel, 0)
    root.init()
    root.finish()
    return context.dialogPanel
}

internal fun gbc(x: Int, y: Int, width: Int = 1) = GridBagConstraints().apply {
    gridx = x
    gridy = y
    gridwidth = width
    anchor = GridBagConstraints.WEST
}

/** A grid of rows: a label column and a content column. */
open class Panel internal constructor(internal val context: DslContext, internal val container: JPanel, private val indent: Int) {
    private var nextRow = 0
    private var lastRowResizable = false
    internal val rows = mutableListOf<Row>()

    /** The cell this panel sits in, when it was made by Row.panel { }. */
    internal var cell: Cell<JPanel>? = null

    init {
        container.isOpaque = false
    }

    internal fun addRowComponents(row: Row, label: JComponent?, content: JComponent, top: Int, bottom: Int) {
        val y = nextRow++
        if (label != null) {
            container.add(label, gbc(0, y).apply { insets = Insets(top, indent, bottom, 8); anchor = GridBagConstraints.NORTHWEST })
        }
        container.add(content, gbc(if (label != null) 1 else 0, y, if (label != null) 1 else 2).apply {
            insets = Insets(top, if (label != null) 0 else indent, bottom, 0)
            fill = if (row.isResizable) GridBagConstraints.BOTH else GridBagConstraints.HORIZONTAL
            weightx = 1.0
            weighty = if (row.isResizable) 1.0 else 0.0
        })
        if (row.isResizable) lastRowResizable = true
        rows += row
    }

    /** Keeps the rows at the top when nothing takes the extra height. */
    internal fun finish() {
        if (lastRowResizable) return
        val filler = JPanel().apply { isOpaque = false }
        container.add(filler, gbc(0, 1000, 2).apply { weighty = 1.0; fill = GridBagConstraints.BOTH })
    }

    fun row(label: String = "", init: Row.() -> Unit): Row = row(if (label.isEmpty()) null else JLabel(label), init)

    fun row(label: JLabel?, init: Row.() -> Unit): Row {
        val row = Row(this, label)
        row.init()
        row.realize()
        return row
    }

    private fun subPanel(extraIndent: Int): Panel {
        val box = JPanel(GridBagLayout())
        return Panel(context, box, extraIndent)
    }

    private fun spanRow(component: JComponent, top: Int = 0, bottom: Int = 0): Row {
        val row = Row(this, null)
        row.cell(component).align(AlignX.FILL)
        row.topGapPixels = top
        row.bottomGapPixels = bottom
        row.realize()
        return row
    }

    fun panel(init: Panel.() -> Unit): Panel {
        val sub = subPanel(0)
        sub.init()
        sub.finishNested()
        spanRow(sub.container)
        return sub
    }

    fun group(title: String? = null, indent: Boolean = true, init: Panel.() -> Unit): Row {
        val holder = JPanel(GridBagLayout()).apply { isOpaque = false }
        if (title != null) holder.add(TitledSeparator(title), gbc(0, 0).apply { fill = GridBagConstraints.HORIZONTAL; weightx = 1.0 })
        val sub = subPanel(if (indent) spacing.horizontalIndent else 0)
        sub.init()
        sub.finishNested()
        holder.add(sub.container, gbc(0, 1).apply { fill = GridBagConstraints.BOTH; weightx = 1.0; weighty = 1.0 })
        return spanRow(holder, spacing.verticalSmallGap, 0)
    }

    fun group(title: JComponent, indent: Boolean = true, init: Panel.() -> Unit): Row {
        val row = group(null as String?, indent, init)
        return row
    }

    fun groupRowsRange(title: String? = null, indent: Boolean = true, init: Panel.() -> Unit): RowsRange {
        val row = group(title, indent, init)
        return RowsRange(listOf(row.content))
    }

    fun collapsibleGroup(title: String, indent: Boolean = true, init: Panel.() -> Unit): CollapsibleRow {
        val holder = JPanel(GridBagLayout()).apply { isOpaque = false }
        val header = JLabel(title)
        val sub = subPanel(if (indent) spacing.horizontalIndent else 0)
        sub.init()
        sub.finishNested()
        holder.add(header, gbc(0, 0).apply { fill = GridBagConstraints.HORIZONTAL; weightx = 1.0 })
        holder.add(sub.container, gbc(0, 1).apply { fill = GridBagConstraints.BOTH; weightx = 1.0; weighty = 1.0 })
        val row = CollapsibleRow(this, header, sub.container)
        row.cell(holder).align(AlignX.FILL)
        row.topGapPixels = spacing.verticalSmallGap
        row.realize()
        row.expanded = false
        return row
    }

    fun buttonsGroup(title: String? = null, indent: Boolean = title != null, init: Panel.() -> Unit): ButtonsGroup {
        val group = ButtonsGroup(this)
        context.buttonsGroups.addLast(group)
        try {
            if (title != null) row(JLabel(title)) {}
            val range = indentedRange(if (indent) spacing.horizontalIndent else 0, init)
            group.range = range
        } finally {
            context.buttonsGroups.removeLast()
        }
        return group
    }

    private fun indentedRange(indent: Int, init: Panel.() -> Unit): RowsRange {
        val sub = subPanel(indent)
        sub.init()
        sub.finishNested()
        val row = spanRow(sub.container)
        return RowsRange(listOf(row.content))
    }

    fun indent(init: Panel.() -> Unit): RowsRange = indentedRange(spacing.horizontalIndent, init)

    fun rowsRange(init: Panel.() -> Unit): RowsRange = indentedRange(0, init)

    fun separator(background: java.awt.Color? = null): Row = spanRow(JSeparator().apply { if (background != null) foreground = background }, 4, 4)

    fun twoColumnsRow(column1: (Row.() -> Unit)?, column2: (Row.() -> Unit)? = null): Row = row {
        column1?.invoke(this)
        column2?.invoke(this)
    }

    fun onApply(callback: () -> Unit): Panel = apply { context.dialogPanel.applyCallbacks += callback }

    fun onReset(callback: () -> Unit): Panel = apply { context.dialogPanel.resetCallbacks += callback }

    fun onIsModified(callback: () -> Boolean): Panel = apply { context.dialogPanel.isModifiedCallbacks += callback }

    fun visible(isVisible: Boolean): Panel = apply { container.isVisible = isVisible }

    fun enabled(isEnabled: Boolean): Panel = apply { setEnabledDeep(container, isEnabled) }

    fun visibleIf(predicate: ComponentPredicate): Panel = apply { visible(predicate()); predicate.addListener { visible(it) } }

    fun visibleIf(property: ObservableProperty<Boolean>): Panel = apply { visible(property.get()); property.afterChange { visible(it) } }

    fun enabledIf(predicate: ComponentPredicate): Panel = apply { enabled(predicate()); predicate.addListener { enabled(it) } }

    fun enabledIf(property: ObservableProperty<Boolean>): Panel = apply { enabled(property.get()); property.afterChange { enabled(it) } }

    fun align(align: Align): Panel = apply { cell?.align(align) }

    fun resizableColumn(): Panel = apply { cell?.resizableColumn() }

    fun gap(rightGap: RightGap): Panel = apply { cell?.gap(rightGap) }

    fun customize(customGaps: com.intellij.ui.dsl.gridLayout.UnscaledGaps): Panel = apply { cell?.customize(customGaps) }

    fun customizeSpacingConfiguration(spacingConfiguration: IntelliJSpacingConfiguration, init: Panel.() -> Unit) = init()

    internal fun finishNested() {}
}

internal fun setEnabledDeep(c: Component, enabled: Boolean) {
    c.isEnabled = enabled
    if (c is java.awt.Container) c.components.forEach { setEnabledDeep(it, enabled) }
}

/** Rows added together; they show, hide and enable as one. */
class RowsRange internal constructor(private val parts: List<JComponent>) {
    fun visible(isVisible: Boolean): RowsRange = apply { parts.forEach { it.isVisible = isVisible } }

    fun enabled(isEnabled: Boolean): RowsRange = apply { parts.forEach { setEnabledDeep(it, isEnabled) } }

    fun visibleIf(predicate: ComponentPredicate): RowsRange = apply { visible(predicate()); predicate.addListener { visible(it) } }

    fun visibleIf(property: ObservableProperty<Boolean>): RowsRange = apply { visible(property.get()); property.afterChange { visible(it) } }

    fun enabledIf(predicate: ComponentPredicate): RowsRange = apply { enabled(predicate()); predicate.addListener { enabled(it) } }

    fun enabledIf(property: ObservableProperty<Boolean>): RowsRange = apply { enabled(property.get()); property.afterChange { enabled(it) } }
}

/** A group whose content folds under a clickable title. */
class CollapsibleRow internal constructor(parent: Panel, private val header: JLabel, private val body: JComponent) : Row(parent, null) {
    private val listeners = mutableListOf<(Boolean) -> Unit>()

    init {
        header.cursor = java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR)
        header.addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) {
                expanded = !expanded
            }
        })
    }

    var expanded: Boolean = true
        set(value) {
            val changed = field != value
            field = value
            body.isVisible = value
            header.icon = UIManager.getIcon(if (value) "Tree.expandedIcon" else "Tree.collapsedIcon")
            body.revalidate()
            if (changed) listeners.forEach { it(value) }
        }

    fun addExpandedListener(action: (Boolean) -> Unit) {
        listeners += action
    }
}

/** Radio buttons made inside buttonsGroup { }: one selection, bound to a value. */
class ButtonsGroup internal constructor(private val panel: Panel) {
    internal val buttonGroup = ButtonGroup()
    internal val buttons = mutableListOf<Pair<javax.swing.AbstractButton, Any?>>()
    internal var range: RowsRange? = null

    internal fun add(button: javax.swing.AbstractButton, value: Any?) {
        buttonGroup.add(button)
        buttons += button to value
    }

    private fun select(value: Any?) {
        buttons.firstOrNull { it.second == value }?.first?.isSelected = true
    }

    private fun selectedValue(): Any? = buttons.firstOrNull { it.first.isSelected }?.second

    @Suppress("UNCHECKED_CAST")
    fun <T> bind(prop: MutableProperty<T>, type: Class<T>): ButtonsGroup {
        val dialogPanel = panel.context.dialogPanel
        select(prop.get())
        dialogPanel.resetCallbacks += { select(prop.get()) }
        dialogPanel.applyCallbacks += { if (buttons.any { it.first.isSelected }) prop.set(selectedValue() as T) }
        dialogPanel.isModifiedCallbacks += { buttons.any { it.first.isSelected } && selectedValue() != prop.get() }
        return this
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> bind(prop: ObservableMutableProperty<T>, type: Class<T>): ButtonsGroup {
        select(prop.get())
        prop.afterChange { if (selectedValue() != it) select(it) }
        for ((button, value) in buttons) button.addItemListener { if (button.isSelected && prop.get() != value) prop.set(value as T) }
        return this
    }

    fun visible(isVisible: Boolean): ButtonsGroup = apply { range?.visible(isVisible) }

    fun enabled(isEnabled: Boolean): ButtonsGroup = apply { range?.enabled(isEnabled) }

    fun visibleIf(predicate: ComponentPredicate): ButtonsGroup = apply { range?.visibleIf(predicate) }

    fun visibleIf(property: ObservableProperty<Boolean>): ButtonsGroup = apply { range?.visibleIf(property) }

    fun enabledIf(predicate: ComponentPredicate): ButtonsGroup = apply { range?.enabledIf(predicate) }

    fun enabledIf(property: ObservableProperty<Boolean>): ButtonsGroup = apply { range?.enabledIf(property) }
}

inline fun <reified T : Any> ButtonsGroup.bind(prop: MutableProperty<T>): ButtonsGroup = bind(prop, T::class.java)

inline fun <reified T : Any> ButtonsGroup.bind(prop: kotlin.reflect.KMutableProperty0<T>): ButtonsGroup = bind(prop.toMutableProperty(), T::class.java)

inline fun <reified T : Any> ButtonsGroup.bind(prop: ObservableMutableProperty<T>): ButtonsGroup = bind(prop, T::class.java)

inline fun <reified T : Any> ButtonsGroup.bind(noinline getter: () -> T, noinline setter: (T) -> Unit): ButtonsGroup =
    bind(MutableProperty(getter, setter), T::class.java)
