/*
 * Shows a searchable popup list of palette items near the editor and runs the item the user picks.
 * When there is only one item, it runs that item directly without a popup. invoke builds the list,
 * model and speed search. It wires Enter and mouse clicks to close the popup and call
 * itemActionPerformed, then shows the popup at a gutter point stored on the editor, or centered in
 * the current window. The editor-aware itemActionPerformed may stop early on needToShowDialog;
 * otherwise it moves the caret to the stored offset and delegates to the three-argument overload.
 * Subclasses supply the items through getPaletteItems and can add a title.
 */
package com.telsaria.ampjpb.action

import com.telsaria.ampintellij.msg.ToolWindowResourceBundle
import com.telsaria.ampintellij.ui.toolwindow.palette.ItemList
import com.telsaria.ampintellij.ui.toolwindow.palette.ItemListModel
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.action.creation.JpaBaseGenerateAction
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JpaSectionUtils
import com.intellij.codeInsight.CodeInsightActionHandler
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.psi.PsiFile
import com.intellij.ui.ListSpeedSearch
import com.intellij.ui.ScrollPaneFactory
import java.awt.Dimension
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.util.function.Function
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JScrollPane

abstract class PaletteCodeInsightActionHandler : CodeInsightActionHandler {

    /**
     * Selects whether list rows show the caption with its category or the plain caption; speed
     * search matches captionWithCategory either way.
     */
    open var isShowNameCategory = true

    override fun invoke(project: Project, editor: Editor, file: PsiFile) {
        val items = getPaletteItems()
        // Offset placed on the editor under the JpaBaseGenerateAction key; when it is null, the
        // caret stays where it is.
        val offset = editor.getUserData(JpaBaseGenerateAction.GUTTER_TEXT_OFFSET)
        // With exactly one item, no popup is built; invokeLater runs the action after this call
        // returns. An empty list still goes on to build a popup.
        if (items.size == 1) {
            invokeLater {
                itemActionPerformed(items.first(), project, file, editor, offset)
            }
            return
        }

        val itemList = ItemList()
        itemList.itemCaptionSupplier = Function { if (isShowNameCategory) it.captionWithCategory else it.caption }
        val itemListModel = ItemListModel()
        itemListModel.update(items)
        itemList.model = itemListModel
        ListSpeedSearch.installOn(itemList, Function { (it as Item).captionWithCategory })
        // Declared before the builder so the key handler lambda can capture it; createPopup
        // assigns it below.
        var myPopup: JBPopup? = null
        val popupBuilder = JBPopupFactory.getInstance()
            .createComponentPopupBuilder(createScrollPane(itemList), itemList)
            .setProject(project)
            .setModalContext(false)
            .setCancelOnClickOutside(true)
            .setCancelKeyEnabled(true)
            .setCancelOnOtherWindowOpen(true)
            .setRequestFocus(true)
            .setFocusable(true)
            .setKeyEventHandler { e ->
                if (e != null && e.id == KeyEvent.KEY_PRESSED && e.keyCode == KeyEvent.VK_ENTER) {
                    // The popup is cancelled first and the action is deferred so it runs after the
                    // popup is gone; true marks Enter as consumed, and false leaves other keys to
                    // the list.
                    myPopup?.cancel()
                    invokeLater {
                        itemList.selectedValue?.let { itemActionPerformed(it, project, file, editor, offset) }
                    }
                    true
                } else {
                    false
                }
            }
        // The search hint and the 270-pixel minimum height apply only when there is a title and
        // more than 10 items: 11 items with a title get both, 11 items without a title get
        // neither.
        getPopupTitle()?.let {
            popupBuilder.setTitle(it)
            if (items.size > 10) {
                popupBuilder.setAdText(ToolWindowResourceBundle.message("start.typing.for.search"))
                popupBuilder.setMinSize(Dimension(0, 270))
            }
        }
        myPopup = popupBuilder.createPopup()
        itemList.addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) {
                myPopup?.cancel()
                // Unlike Enter, a click runs the action at once rather than through invokeLater,
                // and any click counts, not only a double click.
                itemList.selectedValue?.let { itemActionPerformed(it, project, file, editor, offset) }
            }
        })
        // Preselects the first row, so pressing Enter right away acts on it.
        itemList.selectedIndex = 0
        val location = editor.getUserData(JpaBaseGenerateAction.GUTTER_LOCATION_POINT)
        if (location != null) {
            myPopup?.show(location)
        } else {
            myPopup?.showCenteredInCurrentWindow(project)
        }
    }

    abstract fun getPaletteItems(): List<Item>

    open fun getPopupTitle(): String? {
        return null
    }

    open fun itemActionPerformed(item: Item, project: Project, file: PsiFile) {
        item.actionPerformed(project, file, true)
    }

    open fun itemActionPerformed(item: Item, project: Project, file: PsiFile, editor: Editor, offset: Int? = null) {
        // When needToShowDialog is true, the item is not run and the caret is left unmoved.
        if (JpaSectionUtils.needToShowDialog(project)) {
            return
        }
        if (offset != null) {
            editor.caretModel.moveToOffset(offset)
        }
        itemActionPerformed(item, project, file)
    }

    private fun createScrollPane(component: JComponent): JScrollPane {
        // 20 and 31 are the Swing ScrollPaneConstants values for a vertical bar shown as needed
        // and no horizontal bar.
        return ScrollPaneFactory.createScrollPane(component, 20, 31).apply {
            verticalScrollBar.unitIncrement = 50
            verticalScrollBar.blockIncrement = 25
            border = BorderFactory.createEmptyBorder()
        }
    }
}
