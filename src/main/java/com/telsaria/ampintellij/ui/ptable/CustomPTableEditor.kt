/*
 * Builds property-table editors whose panel is one Kotlin UI DSL row: a main component that fills
 * the width, followed by right-aligned buttons, all with gaps and borders removed.
 * CustomPTableEditor keeps the edited value in myValue. setProperty copies the item's value there
 * and hands it to the onPropertySet callback, which pushes it into the component. The factory
 * methods add listeners that write user changes back to myValue and call stopEditing. Every button
 * change rebuilds the panel by running createCell again, so the factories cache the first
 * component they create and reuse it on later rebuilds. TextPTableEditor applies the same layout
 * to a text field.
 */
package com.telsaria.ampintellij.ui.ptable

import com.telsaria.ampintellij.ui.action
import com.telsaria.ampintellij.ui.toJComponent
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.TextFieldEditor
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.ui.dsl.gridLayout.UnscaledGapsY
import com.intellij.util.ui.JBUI
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JPanel

// Property table editor made of a single cell created by createCell, followed by optional buttons.
// The panel is rebuilt every time a button is added.
class CustomPTableEditor<T : JComponent>(
    vararg buttons: JComponent?,
    private val createCell: Row.() -> Cell<T>
) : BaseComponentEditor<PTableItem<*>>() {

    private lateinit var myPanel: JPanel
    /**
     * Replaced on every rebuild; editorComponent returns whichever component the latest panel
     * holds.
     */
    private lateinit var myComponent: T
    internal var myValue: Any? = null
    /**
     * A no-op until a factory or caller installs a callback.
     */
    private var onPropertySet: (Any?) -> Unit = {}
    private val myButtons: MutableList<JComponent> = mutableListOf()

    /**
     * Building here sets myPanel and myComponent before the factories read editorComponent, just
     * after construction.
     */
    init {
        myButtons.addAll(buttons.filterNotNull())
        updatePanel()
    }

    val editorComponent: T get() = myComponent

    /**
     * Returns this for chaining, but builds a new JPanel, so a panel fetched earlier through
     * getComponent no longer shows the added button.
     */
    fun addButton(button: JComponent): CustomPTableEditor<T> = apply {
        myButtons.add(button)
        updatePanel()
    }

    fun addAction(action: AnAction): CustomPTableEditor<T> = apply {
        myButtons.add(action.toJComponent())
        updatePanel()
    }

    fun addAction(icon: Icon, onClick: () -> Unit): CustomPTableEditor<T> = apply {
        myButtons.add(
            action(icon) {
                onClick.invoke()
            }.toJComponent()
        )
        updatePanel()
    }

    fun addButtons(vararg buttons: JComponent) {
        myButtons.addAll(buttons)
        updatePanel()
    }

    override fun getComponent(): JPanel {
        return myPanel
    }

    override fun getValue(): Any? {
        return myValue
    }

    fun setValue(value: Any?) {
        myValue = value
    }

    fun onPropertySet(action: (Any?) -> Unit) {
        onPropertySet = action
    }

    override fun setProperty(propertyItem: PTableItem<*>) {
        // The superclass call sets myPropertyItem, which the !! on the next line relies on.
        super.setProperty(propertyItem)
        myValue = myPropertyItem!!.value
        // Runs after myValue is assigned, so the callback reads the new value.
        onPropertySet.invoke(myValue)
    }

    private fun updatePanel() {
        myPanel = createPanel()
    }

    private fun createPanel(): JPanel {
        val (panel, editor) = createPanel(myButtons.toTypedArray(), createCell)
        myComponent = editor
        return panel
    }

    companion object {
        fun <T : JComponent> createPanel(
            buttons: Array<out JComponent>,
            createCell: Row.() -> Cell<T>
        ): Pair<JPanel, T> {
            // The panel builder runs its lambda before returning, so this is set by the final
            // line; the !! there throws only if no row was built.
            var component: T? = null

            val panel = panel {
                row {
                    val mainCell = createCell()
                        .customize(UnscaledGaps.EMPTY)
                        .align(AlignX.FILL)
                        .align(AlignY.CENTER)
                        .resizableColumn()
                        .applyToComponent { border = JBUI.Borders.empty() }

                    component = mainCell.component

                    // These come after the resizable main column, so they sit together at the
                    // right edge.
                    for (button in buttons) {
                        cell(button)
                            .customize(UnscaledGaps.EMPTY)
                            .align(AlignX.RIGHT)
                            .align(AlignY.CENTER)
                            .applyToComponent { border = JBUI.Borders.empty() }
                    }
                }.customize(UnscaledGapsY.EMPTY)
                    .resizableRow()
            }

            return panel to component!!
        }

        fun boolean(vararg buttons: JComponent): CustomPTableEditor<JBCheckBox> {
            var created: JBCheckBox? = null
            val editor = CustomPTableEditor<JBCheckBox>(*buttons) {
                // The first build creates the checkbox and later rebuilds add that same instance,
                // so the listener and reference below stay valid.
                created?.let { cell(it) } ?: checkBox("").also { created = it.component }
            }
            val component = editor.editorComponent

            editor.onPropertySet {
                // toBooleanStrictOrNull is case-sensitive: "true" selects, while "TRUE" or "yes"
                // give null and fall back to false.
                component.isSelected = when (editor.myValue) {
                    is String -> (editor.myValue as String).toBooleanStrictOrNull() ?: false
                    is Boolean -> editor.myValue as Boolean
                    else -> false
                }
            }

            // A click stores the new state and ends editing with it.
            component.addActionListener {
                editor.myValue = component.isSelected
                editor.stopEditing(editor.myValue)
            }

            return editor
        }

        fun comboBox(
            vararg buttons: JComponent?,
            createCell: Row.() -> Cell<ComboBox<*>>
        ): CustomPTableEditor<ComboBox<*>> {
            var created: ComboBox<*>? = null
            val editor = CustomPTableEditor<ComboBox<*>>(*buttons) {
                // The caller's createCell runs only once; rebuilds reuse the cached combo box.
                created?.let { cell(it) } ?: createCell().also { created = it.component }
            }
            val component = editor.editorComponent

            editor.onPropertySet {
                // The cast lets any value type be assigned as the selected item.
                @Suppress("UNCHECKED_CAST")
                (component as ComboBox<Any?>).item = editor.myValue
            }

            component.addActionListener {
                editor.myValue = component.item
                editor.stopEditing(editor.myValue)
            }

            return editor
        }

        fun text(vararg buttons: JComponent): TextPTableEditor {
            return TextPTableEditor(*buttons)
        }
    }

    /**
     * Unlike the generic editor, the text field comes from createEditorComponent rather than from
     * a cell factory.
     */
    class TextPTableEditor(
        vararg buttons: JComponent?
    ) : TextFieldEditor<JBTextField>() {

        private lateinit var myPanel: JPanel
        private lateinit var myComponent: JBTextField
        private val myButtons: MutableList<JComponent> = mutableListOf()

        init {
            myButtons.addAll(buttons.filterNotNull())
            updatePanel()
        }

        override fun getComponent(): JPanel {
            return myPanel
        }

        override fun createEditorComponent(): JBTextField {
            myComponent = JBTextField()
            return myComponent
        }

        fun addButtons(vararg buttons: JComponent) {
            myButtons.addAll(buttons)
            updatePanel()
        }

        private fun updatePanel() {
            // The returned component is ignored because it is myComponent itself. myComponent must
            // already be set by createEditorComponent; otherwise the lateinit read throws.
            val (panel, _) = createPanel(myButtons.toTypedArray()) {
                cell(myComponent)
            }
            myPanel = panel
        }
    }
}
