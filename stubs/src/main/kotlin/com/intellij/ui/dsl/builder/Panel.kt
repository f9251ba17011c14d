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
    // a panel given less room than it asks for shrinks its stretching columns from their preferred sizes, as the host's
    // grid does, instead of falling back to every component's minimum size
    val dialogPanel = DialogPanel(object : GridBagLayout() {
        private var laying = false
        override fun layoutContainer(parent: java.awt.Container) { laying = true; try { super.layoutContainer(parent) } finally { laying = false } }
        override fun getLayoutInfo(parent: java.awt.Container, sizeflag: Int): java.awt.GridBagLayoutInfo = super.getLayoutInfo(parent, if (laying) PREFERREDSIZE else sizeflag)
    })
    val buttonsGroups = ArrayDeque<ButtonsGroup>()
    val cells = HashMap<JComponent, Cell<*>>()

    init {
        dialogPanel.validationView = { c, info -> cells[c]?.dslShowValidation(info) ?: run { c.toolTipText = info?.message } }
    }
}

fun panel(init: Panel.() -> Unit): DialogPanel {
    val dslContext = DslContext()
    val root = Panel(dslContext, dslContext.dialogPanel, 0)
    root.init()
    root.dslFinish()
    return dslContext.dialogPanel
}

internal fun gbc(x: Int, y: Int, width: Int = 1) = GridBagConstraints().apply {
    gridx = x
    gridy = y
    gridwidth = width
    anchor = GridBagConstraints.WEST
}

/** A grid of rows: a label column and a content column. */
open class Panel internal constructor(internal val dslContext: DslContext, internal val dslContainer: JPanel, private val indent: Int) {
    private var nextRow = 0
    private var lastRowResizable = false
    internal val dslRows = mutableListOf<Row>()

    /** The cell this panel sits in, when it was made by Row.panel { }. */
    internal var dslCell: Cell<JPanel>? = null

    init {
        dslContainer.isOpaque = false
    }

    internal fun dslAddRowComponents(row: Row, label: JComponent?, content: JComponent, top: Int, bottom: Int) {
        val y = nextRow++
        if (label != null) {
            dslContainer.add(label, gbc(0, y).apply { insets = Insets(top, indent, bottom, 8); anchor = GridBagConstraints.NORTHWEST })
        }
        dslContainer.add(content, gbc(if (label != null) 1 else 0, y, if (label != null) 1 else 2).apply {
            insets = Insets(top, if (label != null) 0 else indent, bottom, 0)
            fill = if (row.dslResizable) GridBagConstraints.BOTH else GridBagConstraints.HORIZONTAL
            weightx = 1.0
            weighty = if (row.dslResizable) 1.0 else 0.0
        })
        if (row.dslResizable) lastRowResizable = true
        dslRows += row
    }

    /** Keeps the rows at the top when nothing takes the extra height. */
    internal fun dslFinish() {
        if (lastRowResizable) return
        val filler = JPanel().apply { isOpaque = false }
        dslContainer.add(filler, gbc(0, 1000, 2).apply { weighty = 1.0; fill = GridBagConstraints.BOTH })
    }

    fun row(label: String = "", init: Row.() -> Unit): Row = row(if (label.isEmpty()) null else JLabel(label), init)

    fun row(label: JLabel?, init: Row.() -> Unit): Row {
        val row = Row(this, label)
        row.init()
        row.dslRealize()
        return row
    }

    private fun subPanel(extraIndent: Int): Panel {
        val box = JPanel(GridBagLayout())
        return Panel(dslContext, box, extraIndent)
    }

    private fun spanRow(component: JComponent, top: Int = 0, bottom: Int = 0): Row {
        val row = Row(this, null)
        row.cell(component).align(AlignX.FILL)
        row.dslTopGap = top
        row.dslBottomGap = bottom
        row.dslRealize()
        return row
    }

    fun panel(init: Panel.() -> Unit): Panel {
        val sub = subPanel(0)
        sub.init()
        sub.dslFinishNested()
        spanRow(sub.dslContainer)
        return sub
    }

    fun group(title: String? = null, indent: Boolean = true, init: Panel.() -> Unit): Row {
        val holder = JPanel(GridBagLayout()).apply { isOpaque = false }
        if (title != null) holder.add(TitledSeparator(title), gbc(0, 0).apply { fill = GridBagConstraints.HORIZONTAL; weightx = 1.0 })
        val sub = subPanel(if (indent) spacing.horizontalIndent else 0)
        sub.init()
        sub.dslFinishNested()
        holder.add(sub.dslContainer, gbc(0, 1).apply { fill = GridBagConstraints.BOTH; weightx = 1.0; weighty = 1.0 })
        return spanRow(holder, spacing.verticalSmallGap, 0)
    }

    fun group(title: JComponent, indent: Boolean = true, init: Panel.() -> Unit): Row {
        // The title component is dropped here, so the group is built as if it had no title; the
        // IntelliJ Platform's UI DSL shows the given component as the group's title.
        return group(null as String?, indent, init)
    }

    fun groupRowsRange(title: String? = null, indent: Boolean = true, init: Panel.() -> Unit): RowsRange {
        val row = group(title, indent, init)
        return RowsRange(listOf(row.dslContent))
    }

    fun collapsibleGroup(title: String, indent: Boolean = true, init: Panel.() -> Unit): CollapsibleRow {
        val holder = JPanel(GridBagLayout()).apply { isOpaque = false }
        val header = JLabel(title)
        val sub = subPanel(if (indent) spacing.horizontalIndent else 0)
        sub.init()
        sub.dslFinishNested()
        holder.add(header, gbc(0, 0).apply { fill = GridBagConstraints.HORIZONTAL; weightx = 1.0 })
        holder.add(sub.dslContainer, gbc(0, 1).apply { fill = GridBagConstraints.BOTH; weightx = 1.0; weighty = 1.0 })
        val row = CollapsibleRow(this, header, sub.dslContainer)
        row.cell(holder).align(AlignX.FILL)
        row.dslTopGap = spacing.verticalSmallGap
        row.dslRealize()
        row.expanded = false
        return row
    }

    fun buttonsGroup(title: String? = null, indent: Boolean = title != null, init: Panel.() -> Unit): ButtonsGroup {
        val group = ButtonsGroup(this)
        dslContext.buttonsGroups.addLast(group)
        try {
            if (title != null) row(JLabel(title)) {}
            val range = indentedRange(if (indent) spacing.horizontalIndent else 0, init)
            group.dslRange = range
        } finally {
            dslContext.buttonsGroups.removeLast()
        }
        return group
    }

    private fun indentedRange(indent: Int, init: Panel.() -> Unit): RowsRange {
        val sub = subPanel(indent)
        sub.init()
        sub.dslFinishNested()
        val row = spanRow(sub.dslContainer)
        return RowsRange(listOf(row.dslContent))
    }

    fun indent(init: Panel.() -> Unit): RowsRange = indentedRange(spacing.horizontalIndent, init)

    fun rowsRange(init: Panel.() -> Unit): RowsRange = indentedRange(0, init)

    fun separator(background: java.awt.Color? = null): Row = spanRow(JSeparator().apply { if (background != null) foreground = background }, 4, 4)

    fun twoColumnsRow(column1: (Row.() -> Unit)?, column2: (Row.() -> Unit)? = null): Row = row {
        column1?.invoke(this)
        column2?.invoke(this)
    }

    fun onApply(callback: () -> Unit): Panel = apply { dslContext.dialogPanel.applyCallbacks += callback }

    fun onReset(callback: () -> Unit): Panel = apply { dslContext.dialogPanel.resetCallbacks += callback }

    fun onIsModified(callback: () -> Boolean): Panel = apply { dslContext.dialogPanel.isModifiedCallbacks += callback }

    fun visible(isVisible: Boolean): Panel = apply { dslContainer.isVisible = isVisible }

    fun enabled(isEnabled: Boolean): Panel = apply { setEnabledDeep(dslContainer, isEnabled) }

    fun visibleIf(predicate: ComponentPredicate): Panel = apply { visible(predicate()); predicate.addListener { visible(it) } }

    fun visibleIf(property: ObservableProperty<Boolean>): Panel = apply { visible(property.get()); property.afterChange { visible(it) } }

    fun enabledIf(predicate: ComponentPredicate): Panel = apply { enabled(predicate()); predicate.addListener { enabled(it) } }

    fun enabledIf(property: ObservableProperty<Boolean>): Panel = apply { enabled(property.get()); property.afterChange { enabled(it) } }

    fun align(align: Align): Panel = apply { dslCell?.align(align) }

    fun resizableColumn(): Panel = apply { dslCell?.resizableColumn() }

    fun gap(rightGap: RightGap): Panel = apply { dslCell?.gap(rightGap) }

    fun customize(customGaps: com.intellij.ui.dsl.gridLayout.UnscaledGaps): Panel = apply { dslCell?.customize(customGaps) }

    /**
     * The spacing configuration argument is ignored, and init runs on this same panel with the
     * spacing shared by every panel; the IntelliJ Platform's UI DSL applies the given
     * configuration to the rows built inside init.
     */
    fun customizeSpacingConfiguration(spacingConfiguration: IntelliJSpacingConfiguration, init: Panel.() -> Unit) = init()

    internal fun dslFinishNested() {}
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
    internal val dslButtonGroup = ButtonGroup()
    internal val dslButtons = mutableListOf<Pair<javax.swing.AbstractButton, Any?>>()
    internal var dslRange: RowsRange? = null

    internal fun dslAdd(button: javax.swing.AbstractButton, value: Any?) {
        dslButtonGroup.add(button)
        dslButtons += button to value
    }

    private fun select(value: Any?) {
        dslButtons.firstOrNull { it.second == value }?.first?.isSelected = true
    }

    private fun selectedValue(): Any? = dslButtons.firstOrNull { it.first.isSelected }?.second

    @Suppress("UNCHECKED_CAST")
    fun <T> bind(prop: MutableProperty<T>, type: Class<T>): ButtonsGroup {
        val dialogPanel = panel.dslContext.dialogPanel
        select(prop.get())
        dialogPanel.resetCallbacks += { select(prop.get()) }
        dialogPanel.applyCallbacks += { if (dslButtons.any { it.first.isSelected }) prop.set(selectedValue() as T) }
        dialogPanel.isModifiedCallbacks += { dslButtons.any { it.first.isSelected } && selectedValue() != prop.get() }
        return this
    }

    fun <T> bind(prop: kotlin.reflect.KMutableProperty0<T>, type: Class<T>): ButtonsGroup = bind(prop.toMutableProperty(), type)

    @Suppress("UNCHECKED_CAST")
    fun <T> bind(prop: ObservableMutableProperty<T>, type: Class<T>): ButtonsGroup {
        select(prop.get())
        prop.afterChange { if (selectedValue() != it) select(it) }
        for ((button, value) in dslButtons) button.addItemListener { if (button.isSelected && prop.get() != value) prop.set(value as T) }
        return this
    }

    fun visible(isVisible: Boolean): ButtonsGroup = apply { dslRange?.visible(isVisible) }

    fun enabled(isEnabled: Boolean): ButtonsGroup = apply { dslRange?.enabled(isEnabled) }

    fun visibleIf(predicate: ComponentPredicate): ButtonsGroup = apply { dslRange?.visibleIf(predicate) }

    fun visibleIf(property: ObservableProperty<Boolean>): ButtonsGroup = apply { dslRange?.visibleIf(property) }

    fun enabledIf(predicate: ComponentPredicate): ButtonsGroup = apply { dslRange?.enabledIf(predicate) }

    fun enabledIf(property: ObservableProperty<Boolean>): ButtonsGroup = apply { dslRange?.enabledIf(property) }
}

inline fun <reified T : Any> ButtonsGroup.bind(prop: MutableProperty<T>): ButtonsGroup = bind(prop, T::class.java)

inline fun <reified T : Any> ButtonsGroup.bind(prop: kotlin.reflect.KMutableProperty0<T>): ButtonsGroup = bind(prop.toMutableProperty(), T::class.java)

inline fun <reified T : Any> ButtonsGroup.bind(prop: ObservableMutableProperty<T>): ButtonsGroup = bind(prop, T::class.java)

inline fun <reified T : Any> ButtonsGroup.bind(noinline getter: () -> T, noinline setter: (T) -> Unit): ButtonsGroup =
    bind(MutableProperty(getter, setter), T::class.java)
