/*
 * Pairs an auto-completing text field with a browse button and an inner dialog that lists a fixed
 * set of events to pick from. Subclasses supply searchBy and titleText, and may supply help and a
 * renderer. The dialog turns each event into a string with searchBy, uses that string for speed
 * search, and on OK writes the selected events' strings back into the field, comma-separated.
 * Whether the list allows one choice or many follows isMultiselect. The field's text is held in
 * the wrapped completion field and reached through setText and getText.
 */
package com.telsaria.ampjpb.ui

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComponentWithBrowseButton
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.ListSpeedSearch
import com.intellij.ui.TextAccessor
import com.intellij.ui.TextFieldWithAutoCompletion
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBList
import java.awt.event.MouseEvent
import java.util.function.Function
import javax.swing.JComponent
import javax.swing.ListSelectionModel
import java.awt.event.MouseAdapter

abstract class EventField<T>(
    project: Project, private val variants: Collection<T>,
    val isMultiselect: Boolean,
    provider: EventCompletionProvider
) :
    ComponentWithBrowseButton<TextFieldWithAutoCompletion<String>>(
    TextFieldWithAutoCompletion(project, provider, false, null), null), TextAccessor {
    override fun setText(text: String?) {
        childComponent.text = text ?: ""
    }

    override fun getText(): String {
        return childComponent.text
    }

    /**
     * The string returned here is used twice: it is what speed search matches typed keys against,
     * and it is what commit writes into the field for each selected event.
     */
    abstract fun searchBy(event: T): String
    abstract val titleText: String
    /**
     * A null value leaves the dialog without a help id.
     */
    open val help: String?
        get() =null

    /**
     * Returning null keeps JBList's default cell rendering.
     */
    open fun getRenderer(): ColoredListCellRenderer<T>? {
        return null
    }

    /**
     * An inner class, so it reads the outer field's variants, searchBy and renderer and writes its
     * result back through the outer setText.
     */
    inner  class ChooseEventDialog(project: Project,private val selectedEvents: List<T>):
        HDialogWrapper(project){

        val list= JBList(variants);

        /**
         * The list initializer above runs before this block, so the list already exists when
         * init() builds the panel.
         */
        init {
            title=titleText
            init()
        }

        override fun createCenterPanel(): JComponent {
            // OK starts disabled and is enabled by the selection listener below. The preselection
            // runs after that listener is attached, so a non-empty preselection turns OK on.
            okAction.isEnabled=false
            ListSpeedSearch.installOn(list, Function { event:T->searchBy(event)})
            list.selectionMode= if (isMultiselect) ListSelectionModel.MULTIPLE_INTERVAL_SELECTION else ListSelectionModel.SINGLE_SELECTION
            getRenderer()?.let { r->list.cellRenderer=r }
            // Events with valueIsAdjusting set are skipped, so OK is only updated once a mouse
            // drag selection is finished.
            list.addListSelectionListener { if (!it.valueIsAdjusting) okAction.isEnabled=list.selectedValue!=null }
            // Double click confirms the dialog
            list.addMouseListener(object: MouseAdapter(){
                override fun mouseClicked(e: MouseEvent?) {
                    if (e?.clickCount==2) doOKAction()
                }
            })
            // Preselect the events that were passed in
            val itemToIndex=(0 until list.model.size).associateBy { list.model.getElementAt(it) }
            // Events not found among the variants are dropped by mapNotNull. For variants [A, B,
            // C] and selectedEvents [C, X], only index 2 is selected.
            list.selectedIndices=selectedEvents.mapNotNull { e-> itemToIndex[e] }.toIntArray()
            // Every toolbar action is disabled, so the decorator only adds the scrolling frame and
            // a 15-row height.
            return ToolbarDecorator.createDecorator(list)
                .setVisibleRowCount(15)
                .disableUpDownActions()
                .disableAddAction()
                .disableRemoveAction()
                .createPanel()
        }

        /**
         * The strings are joined in list order. Selecting A and B, whose searchBy values are "a"
         * and "b", sets the text to "a, b".
         */
        override fun commit() {
            val selectedValues=list.selectedValuesList
            setText(selectedValues.joinToString (separator=", "){e-> searchBy(e)})
        }

        /**
         * Focus starts on the list, so typing goes straight to speed search.
         */
        override fun getPreferredFocusedComponent(): JComponent {
            return list
        }

        override fun getHelpId(): String? {
            return this@EventField.help
        }

    }
}
