/*
 * Builds a popup menu of palette items in which each item becomes an action that runs that item
 * against the current PSI file. getChildren groups the items by category. A single category gives
 * a flat list, and several categories give one submenu each. Both paths share
 * convertItemToActions. calculateCaption supplies each action's text and appends the item's gray
 * text in gray HTML when there is any.
 */
package com.telsaria.ampjpb.enp

import com.telsaria.ampintellij.licensing.su.PremPlace
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.isFromGutterIcon
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampintellij.ui.toolwindow.palette.item.TitledSeparatorItem
import com.telsaria.ampjpb.action.BasePluginAnAction
import com.telsaria.ampjpb.util.ActionUtils
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.ex.ActionUtil
import javax.swing.Icon
import com.intellij.ui.JBColor

open class PaletteItemActionGroup(
    text: String,
    val items: List<Item>,
    val icon: Icon = AllIcons.General.Add
) : ActionGroup(text, null, icon) {

    init {
        isPopup = true
    }

    override fun getChildren(e: AnActionEvent?): Array<AnAction> {
        // Example: items with categories A, A, B give two submenus, and items all in A give a flat
        // list. An empty list gives an empty map, so the else branch returns an empty array.
        val categories = items.groupBy { it.category }
        return if (categories.size == 1) {
            convertItemToActions(items)
        } else {
            categories.map { (category, items) -> CategoryActionGroup(category, items) }.toTypedArray()
        }
    }

    override fun update(e: AnActionEvent) {
        // Sets the platform's always-visible group flag on each update, so the group is not hidden
        // by the framework's empty-group checks.
        e.presentation.putClientProperty(ActionUtil.ALWAYS_VISIBLE_GROUP, true)
    }

    /**
     * Titled separator items become plain Separator instances with no text, so their titles are
     * not shown in the menu.
     */
    protected fun convertItemToActions(items: List<Item>): Array<AnAction> =
        items.map { if (it is TitledSeparatorItem) Separator() else ItemAction(it) }.toTypedArray()

    /**
     * update only sets a presentation property, so it runs on a background thread.
     */
    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    private inner class CategoryActionGroup(category: String, val items: List<Item>) : ActionGroup(category, true) {
        override fun getChildren(e: AnActionEvent?): Array<AnAction> {
            return convertItemToActions(items)
        }
    }

    open class ItemAction(val item: Item) : BasePluginAnAction(
        { item.calculateCaption() },
        { item.tooltipText.orEmpty() },
        item.icon,
    ) {

        override fun doActionPerformed(e: AnActionEvent) {
            // The event's own PSI file takes priority, and ActionUtils is the fallback. If neither
            // yields a file, the action does nothing.
            val psiFile = CommonDataKeys.PSI_FILE.getData(e.dataContext) ?: ActionUtils.getPsiFile(e) ?: return
            // The third argument is false only when the event comes from a gutter icon.
            item.actionPerformed(psiFile.project, psiFile, !isFromGutterIcon(e))
        }

        override fun getPremPlace(): PremPlace = item.premPlace
    }
}

/**
 * The mask drops the alpha byte, and the hex string has no leading zeros or '#' prefix.
 */
private val htmlGrayColor = (JBColor.GRAY.rgb and 0xffffff).toString(16)

/**
 * With an empty or null grayText, the plain caption is returned. Otherwise the result is wrapped
 * in HTML, e.g. caption "X" and grayText "y" give "<html>X<span color='…'>y</span></html>".
 */
internal fun Item.calculateCaption(): String {
    val caption = caption
    val grayText = grayText
    return if (grayText.isNullOrEmpty()) {
        caption
    } else {
        "<html>$caption<span color='$htmlGrayColor'>$grayText</span></html>"
    }
}
