/*
 * Shows a text field above a single-selection list, where typing in the field narrows the list and
 * Enter or a double click passes the selected item to applyAction. The inner FilterListModel keeps
 * the full item list and a filtered view. Every edit of the field's document calls filterItems,
 * which reassigns the model's filter so that the model rebuilds its view from the panel's filter
 * predicate and the current text. filterItems then restores the previous selection, or falls back
 * to the first row. Because the list cannot take focus, the up and down keys are routed from the
 * field to the list, so initTextField must run before the list and layout are set up.
 */
package com.telsaria.ampjpb.util.swing

import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.ui.ScrollingUtil
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.components.JBList
import com.intellij.ui.components.JBPanel
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.JBTextField
import com.intellij.ui.components.fields.ExtendableTextField
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.JBUI

import java.awt.BorderLayout
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

import javax.swing.AbstractListModel
import javax.swing.Box
import javax.swing.JTextField
import javax.swing.ListCellRenderer
import javax.swing.ListModel
import javax.swing.ListSelectionModel
import javax.swing.ScrollPaneConstants
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

class JpbItemsWithFilterPopupPanel<T>(
    items: List<T>,
    renderer: ListCellRenderer<T> = SimpleListCellRenderer.create("") { obj: Any? -> obj.toString() }
) : JBPanel<JpbItemsWithFilterPopupPanel<T>>(BorderLayout()) {


    // Assigned in initTextField, which init calls before anything reads it.
    lateinit var filterField: JTextField

    // Called on Enter or double click with the selected item; while null, those gestures do
    // nothing.
    var applyAction: ((T) -> Unit)? = null
    // Called by the model with each item and the field text, and only when the text is non-empty;
    // the default is a case-insensitive substring test on toString, so "Foo" matches "fo".
    var filter: (T, String) -> Boolean = { item, fieldValue -> item.toString().contains(fieldValue, true) }
    val selectedItem: T
        get() = itemsList.selectedValue

    val itemsList: JBList<T>
    private val itemsListModel: FilterListModel
    private val templatesListHolder: Box


    init {
        this.background = JBUI.CurrentTheme.NewClassDialog.panelBackground()


        initTextField()
        this.itemsListModel = FilterListModel(items)
        itemsList = createItemsList(itemsListModel, renderer)
        // The list is not focusable, so arrow keys pressed in the filter field are forwarded to
        // move the list selection.
        ScrollingUtil.installMoveUpAction(itemsList, filterField)
        ScrollingUtil.installMoveDownAction(itemsList, filterField)
        val templatesListPane = JBScrollPane(itemsList)
        templatesListPane.border = JBUI.Borders.empty()
        templatesListPane.horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER

        // Box(1) is a vertical box (BoxLayout.Y_AXIS) holding the scroll pane.
        templatesListHolder = Box(1)
        val topBorder = JBUI.Borders.emptyTop(JBUI.CurrentTheme.NewClassDialog.fieldsSeparatorWidth())
        val linBorder = JBUI.Borders.customLine(
            JBUI.CurrentTheme.NewClassDialog.bordersColor(),
            1,
            0,
            0,
            0
        )
        // Combines a top gap of the theme's separator width with a one-pixel line along the top
        // edge.
        val border = JBUI.Borders.merge(topBorder, linBorder, true)
        templatesListHolder.border = border
        templatesListHolder.add(templatesListPane)
        this.add(filterField, BorderLayout.NORTH)
        this.add(templatesListHolder, BorderLayout.CENTER)

        // Insertions, removals and attribute changes all refilter, so every edit of the text
        // updates the list.
        filterField.getDocument().addDocumentListener(object : DocumentListener {
            override fun changedUpdate(e: DocumentEvent) {
                filterItems()
            }

            override fun insertUpdate(e: DocumentEvent) {
                filterItems()
            }

            override fun removeUpdate(e: DocumentEvent) {
                filterItems()
            }

        })
    }

    private fun initTextField() {
        val res = ExtendableTextField()
        val minSize = res.minimumSize
        val prefSize = res.preferredSize
        // Both heights are scaled so the field stays 28 pixels tall at any screen scale.
        minSize.height = JBUIScale.scale(28)
        prefSize.height = JBUIScale.scale(28)
        res.minimumSize = minSize
        res.preferredSize = prefSize
        res.columns = 30
        res.border = JBUI.Borders.customLine(JBUI.CurrentTheme.NewClassDialog.bordersColor(), 1, 0, 0, 0)
        res.background = JBUI.CurrentTheme.NewClassDialog.searchFieldBackground()
        // The empty text is shown only while the field has no text
        res.putClientProperty("StatusVisibleFunction", { field: JBTextField -> field.text.isEmpty() })
        res.emptyText.setText(EntityResourceBundle.message("EntityPropertiesPanel.name"))
        // Enter applies the selected item
        res.addKeyListener(object : KeyAdapter() {
            override fun keyPressed(e: KeyEvent) {
                // Enter is ignored while no row is selected.
                if (e.keyCode == KeyEvent.VK_ENTER && itemsList.selectedValue != null) {
                    applyAction?.invoke(itemsList.selectedValue)
                }
            }
        })
        filterField = res
    }

    // Worked example: items [a, ab, b] with "ab" selected; typing "b" leaves [ab, b], indexOf
    // gives 1, and "ab" stays selected. If the old item is filtered out, indexOf gives -1 and the
    // first row is selected.
    private fun filterItems() {
        // Read before the rebuild, because removing all rows from the model can drop the list
        // selection.
        val selected = itemsList.selectedValue

        // Assigning the property is what triggers the recomputation through the model's setter.
        itemsListModel.filter = filter
        val selectIndex = (itemsList.model as FilterListModel).filteredItems.indexOf(selected)
        itemsList.selectedIndex = if (selectIndex >= 0) selectIndex else 0
    }

    private fun createItemsList(model: ListModel<T>, renderer: ListCellRenderer<T>): JBList<T> {
        val list = JBList<T>(model)
        // Double click applies the selected item
        list.addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) {
                // A click count above one means a double (or longer) click.
                if (e.clickCount > 1) {
                    applyAction?.invoke(itemsList.selectedValue)
                }
            }
        })
        list.setCellRenderer(renderer)
        list.isFocusable = false
        list.selectionMode = ListSelectionModel.SINGLE_SELECTION
        val cellBorder = JBUI.Borders.emptyLeft(JBUIScale.scale(5))
        val topBorder = JBUI.Borders.customLine(
            JBUI.CurrentTheme.NewClassDialog.bordersColor(), 1,
            0,
            0,
            0
        )
        list.border = JBUI.Borders.merge(cellBorder, topBorder, true)
        // Starts with the first row selected, so Enter works before any navigation.
        list.selectedIndex = 0
        return list
    }

    // An inner class, so it can read the panel's filterField and filter predicate directly.
    inner class FilterListModel(items: List<T>) : AbstractListModel<T>() {

        /**
         * The full item list; filteredItems is the view the list displays.
         */
        val myItems = mutableListOf<T>()
        val filteredItems = mutableListOf<T>()

        /**
         * The setter recomputes the view on every assignment, even when the same function is
         * assigned again.
         */
        var filter: ((T, String) -> Boolean)? = null
            set(value) {
                field = value
                updateFilteredItems()
            }


        init {
            myItems.addAll(items)

            filteredItems.addAll(items)
        }

        /**
         * Replaces the full list and reapplies the current field text to it.
         */
        fun update(newItems: List<T>) {
            myItems.clear()
            myItems.addAll(newItems)
            updateFilteredItems()
        }

        private fun updateFilteredItems() {
            val filterFieldValue = filterField.text
            // With an empty text, every item is shown and the predicate is not called.
            if (filterFieldValue.isNotEmpty()) {
                val newItems = myItems.filter { this@JpbItemsWithFilterPopupPanel.filter(it, filterField.text) }
                setItems(newItems)
            } else {
                setItems(myItems)
            }
        }

        /**
         * Replaces the whole view with one removal event and one addition event; for example,
         * going from 3 rows to 2 fires removal of 0..2, then addition of 0..1. The emptiness
         * checks stop either event from being fired with an end index of -1.
         */
        private fun setItems(items: List<T>) {
            if (filteredItems.isNotEmpty()) {
                val size = filteredItems.size
                filteredItems.clear()
                fireIntervalRemoved(this, 0, size - 1)
            }

            if (items.isNotEmpty()) {
                filteredItems.addAll(items)
                fireIntervalAdded(this, 0, filteredItems.size - 1)
            }
        }


        /**
         * The list sees only the filtered view, so sizes and indexes refer to it.
         */
        override fun getSize(): Int {
            return filteredItems.size
        }

        override fun getElementAt(index: Int): T {
            return filteredItems[index]
        }
    }
}
