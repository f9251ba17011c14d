// Stand-in for the IntelliJ Platform's UI DSL Row: one line of a DSL panel; its methods add cells with real components.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.TextBrowseFolderListener
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.ContextHelpLabel
import com.intellij.ui.JBIntSpinner
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.BrowserLink
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBPasswordField
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.JBTextArea
import com.intellij.ui.components.JBTextField
import com.intellij.ui.components.fields.ExpandableTextField
import com.intellij.ui.layout.ComponentPredicate
import java.awt.Dimension
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import java.awt.event.ActionEvent
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSlider
import javax.swing.ComboBoxModel
import javax.swing.DefaultComboBoxModel
import javax.swing.ListCellRenderer
import javax.swing.text.AbstractDocument
import javax.swing.text.View
import kotlin.math.ceil

open class Row internal constructor(internal val dslParent: Panel, private val label: JLabel?) {
    internal val dslContent = JPanel(GridBagLayout()).apply { isOpaque = false }
    internal val dslCells = mutableListOf<Cell<*>>()
    internal var dslResizable = false
    internal var dslTopGap = 3
    internal var dslBottomGap = 3
    private var realized = false
    private var rowComment: JEditorPane? = null

    internal val dslContext get() = dslParent.dslContext

    internal fun dslRealize() {
        if (realized) return
        realized = true
        val filler = JPanel().apply { isOpaque = false }
        dslContent.add(filler, gbc(999, 0).apply { weightx = 0.0001; fill = GridBagConstraints.HORIZONTAL })
        dslParent.dslAddRowComponents(this, label, dslContent, dslTopGap, dslBottomGap)
    }

    private fun relayoutGaps() {
        val layout = dslContent.parent?.layout as? GridBagLayout ?: return
        val c = layout.getConstraints(dslContent)
        c.insets = Insets(dslTopGap, c.insets.left, dslBottomGap, c.insets.right)
        c.fill = if (dslResizable) GridBagConstraints.BOTH else GridBagConstraints.HORIZONTAL
        c.weighty = if (dslResizable) 1.0 else 0.0
        layout.setConstraints(dslContent, c)
        if (label != null) {
            val lc = layout.getConstraints(label)
            lc.insets = Insets(dslTopGap, lc.insets.left, dslBottomGap, lc.insets.right)
            layout.setConstraints(label, lc)
        }
        dslContent.parent?.revalidate()
    }

    fun <T : JComponent> cell(component: T): Cell<T> {
        val cell = Cell(this, component, dslCells.size)
        dslCells += cell
        dslContent.add(cell.dslWrapper, cell.dslConstraints)
        if (label != null && dslCells.size == 1) label.labelFor = component
        return cell
    }

    fun cell() {
        cell(JPanel().apply { isOpaque = false })
    }

    fun <T : JComponent> scrollCell(component: T): Cell<T> {
        val cell = Cell(this, component, dslCells.size, JBScrollPane(component))
        dslCells += cell
        dslContent.add(cell.dslWrapper, cell.dslConstraints)
        return cell
    }

    fun label(text: String): Cell<JLabel> = cell(JLabel(text))

    fun text(text: String, maxLineLength: Int = DEFAULT_COMMENT_WIDTH, action: HyperlinkEventAction = HyperlinkEventAction.HTML_HYPERLINK_INSTANCE): Cell<JEditorPane> =
        cell(htmlPane(text, action, false, maxLineLength))

    fun comment(comment: String, maxLineLength: Int = DEFAULT_COMMENT_WIDTH, action: HyperlinkEventAction = HyperlinkEventAction.HTML_HYPERLINK_INSTANCE): Cell<JEditorPane> =
        cell(htmlPane(comment, action, true, maxLineLength))

    fun checkBox(text: String): Cell<JBCheckBox> = cell(JBCheckBox(text))

    fun radioButton(text: String, value: Any? = null): Cell<JBRadioButton> {
        val button = JBRadioButton(text)
        dslContext.buttonsGroups.lastOrNull()?.dslAdd(button, value)
        return cell(button)
    }

    fun button(text: String, actionListener: (event: ActionEvent) -> Unit): Cell<JButton> =
        cell(JButton(text).apply { addActionListener { actionListener(it) } })

    // an empty field (here and below) is as wide as a short text, unless the code sets its columns
    fun textField(): Cell<JBTextField> = cell(JBTextField(COLUMNS_SHORT))

    fun passwordField(): Cell<JBPasswordField> = cell(JBPasswordField().apply { columns = COLUMNS_SHORT })

    fun textArea(): Cell<JBTextArea> = cell(JBTextArea().apply { lineWrap = true; wrapStyleWord = true }).also {
        it.component.border = javax.swing.BorderFactory.createLineBorder(com.intellij.ui.JBColor.border())
    }

    fun expandableTextField(parser: (String) -> List<String> = { it.split(',').map(String::trim).filter(String::isNotEmpty) },
                            joiner: (List<String>) -> String = { it.joinToString(", ") }): Cell<ExpandableTextField> =
        cell(ExpandableTextField(parser, joiner).apply { columns = COLUMNS_SHORT })

    /**
     * In this stub keyboardStep is ignored. In the IntelliJ Platform, keyboardStep lets the Up and
     * Down keys change the number by that step.
     */
    fun intTextField(range: IntRange? = null, keyboardStep: Int? = null): Cell<JBTextField> {
        val cell = cell(JBTextField())
        cell.columns(8)
        cell.validationOnInput {
            val value = it.text.trim().toIntOrNull()
            when {
                it.text.isBlank() -> null
                value == null -> error("Please enter a number")
                range != null && value !in range -> error("Please enter a number from ${range.first} to ${range.last}")
                else -> null
            }
        }
        return cell
    }

    fun spinner(range: IntRange, step: Int = 1): Cell<JBIntSpinner> = cell(JBIntSpinner(range.first, range.first, range.last, step))

    fun slider(min: Int, max: Int, minorTickSpacing: Int, majorTickSpacing: Int): Cell<JSlider> =
        cell(JSlider(min, max).apply {
            this.minorTickSpacing = minorTickSpacing
            this.majorTickSpacing = majorTickSpacing
            paintTicks = true
            paintLabels = true
        })

    fun <T> comboBox(model: ComboBoxModel<T>, renderer: ListCellRenderer<in T?>? = null): Cell<ComboBox<T>> {
        val box = ComboBox(model)
        if (renderer != null) box.renderer = renderer
        return cell(box)
    }

    fun <T> comboBox(items: Collection<T>, renderer: ListCellRenderer<in T?>? = null): Cell<ComboBox<T>> {
        val model = DefaultComboBoxModel<T>()
        items.forEach { model.addElement(it) }
        return comboBox(model, renderer)
    }

    fun <T> comboBox(items: Array<T>, renderer: ListCellRenderer<in T?>? = null): Cell<ComboBox<T>> = comboBox(items.toList(), renderer)

    fun link(text: String, action: (ActionEvent) -> Unit): Cell<ActionLink> = cell(ActionLink(text) { action(it) })

    fun browserLink(text: String, url: String): Cell<BrowserLink> = cell(BrowserLink(text, url))

    fun icon(icon: Icon): Cell<JLabel> = cell(JLabel(icon))

    fun contextHelp(description: String, title: String? = null): Cell<JLabel> =
        cell(if (title == null) ContextHelpLabel.create(description) else ContextHelpLabel.create(title, description))

    fun <T> segmentedButton(items: Collection<T>, renderer: SegmentedButton.ItemPresentation.(T) -> Unit): SegmentedButton<T> {
        val button = SegmentedButton(this, items.toList(), renderer)
        cell(button.dslComponent)
        return button
    }

    fun textFieldWithBrowseButton(browseDialogTitle: String? = null, project: Project? = null,
                                  fileChooserDescriptor: FileChooserDescriptor = FileChooserDescriptorFactory.createSingleFileDescriptor(),
                                  fileChosen: ((chosenFile: VirtualFile) -> String)? = null): Cell<TextFieldWithBrowseButton> {
        if (browseDialogTitle != null) fileChooserDescriptor.title = browseDialogTitle
        val field = TextFieldWithBrowseButton().apply { textField.columns = COLUMNS_SHORT }
        field.addBrowseFolderListener(object : TextBrowseFolderListener(fileChooserDescriptor, project) {
            override fun chosenFileToResultingText(chosenFile: VirtualFile): String =
                fileChosen?.invoke(chosenFile) ?: super.chosenFileToResultingText(chosenFile)
        })
        return cell(field)
    }

    fun textFieldWithBrowseButton(fileChooserDescriptor: FileChooserDescriptor, project: Project? = null,
                                  fileChosen: ((chosenFile: VirtualFile) -> String)? = null): Cell<TextFieldWithBrowseButton> =
        textFieldWithBrowseButton(null, project, fileChooserDescriptor, fileChosen)

    fun placeholder(): Placeholder {
        val placeholder = Placeholder(this)
        dslCells += placeholder.dslCell
        dslContent.add(placeholder.dslCell.dslWrapper, placeholder.dslCell.dslConstraints)
        return placeholder
    }

    fun panel(init: Panel.() -> Unit): Panel {
        val sub = Panel(dslContext, JPanel(GridBagLayout()), 0)
        sub.init()
        sub.dslCell = cell(sub.dslContainer).align(AlignX.FILL)
        return sub
    }

    fun visible(isVisible: Boolean): Row = apply {
        dslContent.isVisible = isVisible
        label?.isVisible = isVisible
        rowComment?.isVisible = isVisible
        dslContent.parent?.revalidate()
    }

    fun enabled(isEnabled: Boolean): Row = apply {
        setEnabledDeep(dslContent, isEnabled)
        label?.isEnabled = isEnabled
    }

    fun visibleIf(predicate: ComponentPredicate): Row = apply { visible(predicate()); predicate.addListener { visible(it) } }

    fun visibleIf(property: ObservableProperty<Boolean>): Row = apply { visible(property.get()); property.afterChange { visible(it) } }

    fun enabledIf(predicate: ComponentPredicate): Row = apply { enabled(predicate()); predicate.addListener { enabled(it) } }

    fun enabledIf(property: ObservableProperty<Boolean>): Row = apply { enabled(property.get()); property.afterChange { enabled(it) } }

    fun topGap(topGap: TopGap): Row = apply {
        dslTopGap = when (topGap) { TopGap.NONE -> 0; TopGap.SMALL -> 8; TopGap.MEDIUM -> 20 }
        relayoutGaps()
    }

    fun bottomGap(bottomGap: BottomGap): Row = apply {
        dslBottomGap = when (bottomGap) { BottomGap.NONE -> 0; BottomGap.SMALL -> 8; BottomGap.MEDIUM -> 20 }
        relayoutGaps()
    }

    fun customize(customRowGaps: com.intellij.ui.dsl.gridLayout.UnscaledGapsY): Row = apply {
        dslTopGap = customRowGaps.top
        dslBottomGap = customRowGaps.bottom
        relayoutGaps()
    }

    /**
     * In this stub the row layout argument is ignored and the row is returned unchanged. In the
     * IntelliJ Platform, the row layout sets how the row's cells line up with the columns of the
     * parent grid.
     */
    fun layout(rowLayout: RowLayout): Row = this

    fun resizableRow(): Row = apply {
        dslResizable = true
        relayoutGaps()
    }

    fun rowComment(comment: String, maxLineLength: Int = DEFAULT_COMMENT_WIDTH, action: HyperlinkEventAction = HyperlinkEventAction.HTML_HYPERLINK_INSTANCE): Row {
        val pane = htmlPane(comment, action, true, maxLineLength)
        rowComment = pane
        Row(dslParent, null).apply { cell(pane); dslRealize() }
        return this
    }
}

/** A read-only HTML text that opens its links through the given action and wraps at maxLineLength characters. */
internal fun htmlPane(text: String, action: HyperlinkEventAction, comment: Boolean, maxLineLength: Int): JEditorPane = HtmlPane(maxLineLength).apply {
    isEditable = false
    isOpaque = false
    border = null
    putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, true)
    font = javax.swing.UIManager.getFont("Label.font")
    if (comment) {
        foreground = com.intellij.util.ui.UIUtil.getContextHelpForeground()
        font = font?.deriveFont(font.size2D - 1)
    }
    this.text = if (text.startsWith("<html>")) text else "<html>$text</html>"
    addHyperlinkListener { if (it.eventType == javax.swing.event.HyperlinkEvent.EventType.ACTIVATED) action.hyperlinkActivated(it) }
}

/**
 * As wide as its text, up to maxLineLength characters of it (MAX_LINE_LENGTH_NO_WRAP: no limit), and as high as the text
 * wrapped at that width; never narrower (MAX_LINE_LENGTH_WORD_WRAP: it wraps at the width it is given).
 */
private class HtmlPane(private val maxLineLength: Int) : JEditorPane("text/html", "") {
    init {
        alignmentX = LEFT_ALIGNMENT
    }

    override fun getPreferredSize(): Dimension {
        if (isPreferredSizeSet || maxLineLength == MAX_LINE_LENGTH_WORD_WRAP) return super.getPreferredSize()
        val doc = document as AbstractDocument
        doc.readLock()
        try {
            val view = getUI().getRootView(this)
            // the views give their width rounded down: a pixel more keeps a text shorter than the limit on one line
            val natural = view.getPreferredSpan(View.X_AXIS) + 1
            val plain = doc.getText(0, doc.length).replace(Regex("\\s+"), " ").trim()
            val width = if (plain.length <= maxLineLength) natural
                else minOf(natural, getFontMetrics(font).stringWidth(plain).toFloat() * maxLineLength / plain.length)
            view.setSize(ceil(width), 0f)
            return Dimension(ceil(width).toInt() + insets.left + insets.right, ceil(view.getPreferredSpan(View.Y_AXIS)).toInt() + insets.top + insets.bottom)
        } finally {
            doc.readUnlock()
        }
    }

    override fun getMinimumSize(): Dimension =
        if (isMinimumSizeSet || maxLineLength == MAX_LINE_LENGTH_WORD_WRAP) super.getMinimumSize() else preferredSize

    override fun getMaximumSize(): Dimension =
        if (isMaximumSizeSet || maxLineLength == MAX_LINE_LENGTH_WORD_WRAP) super.getMaximumSize() else preferredSize
}

/** A cell whose component the code sets later, or swaps. */
class Placeholder internal constructor(row: Row) {
    internal val dslCell = Cell(row, JPanel(java.awt.BorderLayout()).apply { isOpaque = false }, row.dslCells.size)

    var component: JComponent? = null
        set(value) {
            field = value
            val holder = dslCell.component
            holder.removeAll()
            if (value != null) holder.add(value, java.awt.BorderLayout.CENTER)
            holder.revalidate()
            holder.repaint()
        }

    init {
        val dialogPanel = row.dslContext.dialogPanel
        dialogPanel.applyCallbacks += { (component as? com.intellij.openapi.ui.DialogPanel)?.apply() }
        dialogPanel.resetCallbacks += { (component as? com.intellij.openapi.ui.DialogPanel)?.reset() }
        dialogPanel.isModifiedCallbacks += { (component as? com.intellij.openapi.ui.DialogPanel)?.isModified() == true }
        dialogPanel.validationsOnApply += dslCell.component to {
            (component as? com.intellij.openapi.ui.DialogPanel)?.validateAll()?.firstOrNull()
        }
    }

    fun align(align: Align): Placeholder = apply { dslCell.align(align) }

    fun resizableColumn(): Placeholder = apply { dslCell.resizableColumn() }

    fun gap(rightGap: RightGap): Placeholder = apply { dslCell.gap(rightGap) }

    fun visible(isVisible: Boolean): Placeholder = apply { dslCell.visible(isVisible) }

    fun enabled(isEnabled: Boolean): Placeholder = apply { dslCell.enabled(isEnabled) }

    fun visibleIf(predicate: ComponentPredicate): Placeholder = apply { dslCell.visibleIf(predicate) }

    fun enabledIf(predicate: ComponentPredicate): Placeholder = apply { dslCell.enabledIf(predicate) }

    fun customize(customGaps: com.intellij.ui.dsl.gridLayout.UnscaledGaps): Placeholder = apply { dslCell.customize(customGaps) }
}

/** A row of toggle buttons of which one is selected. */
class SegmentedButton<T> internal constructor(private val row: Row, private val items: List<T>, renderer: ItemPresentation.(T) -> Unit) {
    class ItemPresentation {
        var text: String? = null
        var toolTipText: String? = null
        var icon: Icon? = null
        var enabled: Boolean = true
    }

    internal val dslComponent = JPanel(java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0)).apply { isOpaque = false }
    private val group = javax.swing.ButtonGroup()
    private val buttons = items.map { item ->
        val p = ItemPresentation().apply { renderer(item) }
        javax.swing.JToggleButton(p.text ?: item.toString(), p.icon).apply {
            toolTipText = p.toolTipText
            isEnabled = p.enabled
            group.add(this)
            dslComponent.add(this)
        }
    }

    var selectedItem: T?
        get() = buttons.indexOfFirst { it.isSelected }.let { if (it < 0) null else items[it] }
        set(value) {
            val index = items.indexOf(value)
            if (index >= 0) buttons[index].isSelected = true else group.clearSelection()
        }

    fun bind(property: com.intellij.openapi.observable.properties.ObservableMutableProperty<T>): SegmentedButton<T> {
        selectedItem = property.get()
        property.afterChange { if (selectedItem != it) selectedItem = it }
        buttons.forEachIndexed { i, b -> b.addItemListener { if (b.isSelected && property.get() != items[i]) property.set(items[i]) } }
        return this
    }

    fun bind(prop: MutableProperty<T>): SegmentedButton<T> {
        val dialogPanel = row.dslContext.dialogPanel
        selectedItem = prop.get()
        dialogPanel.resetCallbacks += { selectedItem = prop.get() }
        dialogPanel.applyCallbacks += { selectedItem?.let { prop.set(it) } }
        dialogPanel.isModifiedCallbacks += { selectedItem != prop.get() }
        return this
    }

    /**
     * In this stub parentDisposable is ignored, so the item listeners stay on the buttons for
     * good. In the IntelliJ Platform, the listener is removed when that disposable is disposed.
     */
    fun whenItemSelected(parentDisposable: com.intellij.openapi.Disposable? = null, listener: (T) -> Unit): SegmentedButton<T> {
        buttons.forEachIndexed { i, b -> b.addItemListener { if (b.isSelected) listener(items[i]) } }
        return this
    }

    /**
     * In this stub the alignment is ignored and the button row keeps the default placement of its
     * cell. In the IntelliJ Platform, align places the segmented button within its cell as it does
     * for any other cell.
     */
    fun align(align: Align): SegmentedButton<T> = this

    fun visible(isVisible: Boolean): SegmentedButton<T> = apply { dslComponent.isVisible = isVisible }

    fun enabled(isEnabled: Boolean): SegmentedButton<T> = apply { setEnabledDeep(dslComponent, isEnabled) }
}
