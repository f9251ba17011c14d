/*
 * Renders a group row as a label cut down to fit its column, shown after a tree expand icon when
 * the item has children and indented by its depth. customizeCellRenderer picks the label and the
 * tooltip, and setIcon works out the left padding and the icon gap from the tree child indents.
 * hitTestTreeNodeIcon places the expand icon with the same companion spacing helpers. The renderer
 * sits inside a GroupPanel, which is what the table receives and which answers tooltip requests.
 */
package com.telsaria.ampintellij.ui.ptable

import com.telsaria.ampintellij.ui.getScaled
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil

import java.awt.BorderLayout
import java.awt.Component
import java.awt.Insets

import javax.swing.Icon
import javax.swing.JTable

import kotlin.math.max

import org.apache.commons.lang3.StringUtils

/**
 * The basic behaviour to show a group.
 */
open class GroupRenderer : PTableCellRenderer(), PNameRenderer {

    private val myPanel = GroupPanel()

    init {
        myPanel.add(this, BorderLayout.CENTER)
    }

    override fun getTableCellRendererComponent(table: JTable, value: Any,
                                               isSelected: Boolean, hasFocus: Boolean,
                                               row: Int, column: Int): Component {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column)
        myPanel.background = background
        return myPanel
    }

    override fun customizeCellRenderer(table: PTable, item: PTableItem<*>, selected: Boolean, hasFocus: Boolean, row: Int, col: Int) {
        // Children show the label their parent gives them rather than their own name.
        val text: String = if (item.getParent() != null) item.getParent()!!.getChildLabel(item) else item.name
        val abbreviatedText = getAbbreviatedText(table, col, text, item)

        // Evaluated only when Swing asks the panel for a tooltip: the item's own non-empty tooltip
        // wins; otherwise the full label is shown, but only when it was shortened.
        myPanel.tooltipProvider = {
            if (item.getTooltipText().isNullOrEmpty()) {
                if (text != abbreviatedText) {
                    text
                } else {
                    null
                }
            } else {
                item.getTooltipText()
            }
        }
        setText(item, abbreviatedText)
        setIcon(item, selected, hasFocus)
        isPaintFocusBorder = false
        isFocusBorderAroundIcon = true
    }

    protected open fun getIconForTableItem(item: PTableItem<*>, selected: Boolean, hasFocus: Boolean): Icon? {
        return if (item.hasChildren()) {
            UIUtil.getTreeNodeIcon(item.isExpanded(), selected, hasFocus)
        } else {
            null
        }
    }

    protected open fun setIcon(item: PTableItem<*>, selected: Boolean, hasFocus: Boolean) {
        val icon = getIconForTableItem(item, selected, hasFocus)
        val indent: Int
        val textGap: Int
        if (icon == null) {
            // A leaf below top level is indented by a whole icon plus its spacing, so its text
            // lines up with siblings that have an icon; a top-level leaf gets no indent.
            indent = if (getDepth(item) > 0) {
                getIconWithSpacingWidth(item)
            } else {
                0
            }
            textGap = 0
        } else {
            indent = getBeforeIconSpacing(getDepth(item), icon.iconWidth)
            textGap = getAfterIconSpacing(icon.iconWidth)
        }

        super.setIcon(icon)
        iconTextGap = textGap
        ipad = JBUI.insetsLeft(indent)
    }

    protected open fun setText(item: PTableItem<*>, abbreviatedText: String) {
        append(abbreviatedText, SimpleTextAttributes.REGULAR_ATTRIBUTES)
    }

    /**
     * @param x             X coordinate of the point on hit (in the PTable coord system)
     * @param y             Y coordinate of the point on hit (in the PTable coord system)
     * @return              true if hit is on an icon. Otherwise - false.
     */
    open override fun hitTestStarIcon(x: Int, y: Int): Boolean {
        return false
    }

    /**
     * @param item          Item of the row
     * @param x             X coordinate of the point on hit (in the PTable coord system)
     * @param y             Y coordinate of the point on hit (in the PTable coord system)
     * @return              true if hit is on an icon. Otherwise - false.
     */
    open override fun hitTestTreeNodeIcon(item: PTableItem<*>, x: Int, y: Int): Boolean {
        val icon = UIUtil.getTreeNodeIcon(item.isExpanded(), true, true)
        // Measures with the selected, focused icon and adds the star spacing; only x is tested,
        // inclusive at both ends.
        val beforeIcon = BEFORE_STAR_SPACING + getBeforeIconSpacing(getDepth(item), icon.iconWidth)
        return x in beforeIcon..beforeIcon + icon.iconWidth
    }

    companion object {
        private val BEFORE_STAR_SPACING = getScaled(2)

        @JvmStatic
        fun getAbbreviatedText(table: JTable, col: Int, text: String, item: PTableItem<*>? = null): String {
            // Pads to at least getScaled(5) characters, then shortens by one character at a time
            // with an ellipsis while icon width plus text width exceeds the column. The length
            // never drops below 4: a 10-character "Background" becomes "Backgr..." at 9, and at
            // the least "B...".
            var abbreviatedText = StringUtils.rightPad(text, getScaled(5), " ")
            var length = abbreviatedText.length

            val iconWithSpacingWidth = if (col == 0 && item != null) {
                getIconWithSpacingWidth(item)
            } else 0

            while (table.columnModel.getColumn(col).width <
                iconWithSpacingWidth +
                table.getFontMetrics(table.font).stringWidth(abbreviatedText) && length > 4) {

                abbreviatedText = StringUtils.abbreviate(abbreviatedText, --length)
            }
            return abbreviatedText
        }

        /**
         * Space before a default-size icon at this item's depth, plus the icon, plus the gap after
         * it.
         */
        fun getIconWithSpacingWidth(item: PTableItem<*>): Int = getBeforeIconSpacing(getDepth(item), DEFAULT_ICON_WIDTH) +
                DEFAULT_ICON_WIDTH + getAfterIconSpacing(DEFAULT_ICON_WIDTH)

        /**
         * What is left of one indent step after the icon's left offset and width, never negative.
         * With child indents of 7 and 11 and a 16-wide icon, the offset is max(0, 7 - 8) = 0 and
         * the gap is 18 - 0 - 16 = 2.
         */
        fun getAfterIconSpacing(iconWidth: Int): Int {
            val nodeIndent = UIUtil.getTreeLeftChildIndent() + UIUtil.getTreeRightChildIndent()
            val leftIconOffset = max(0, UIUtil.getTreeLeftChildIndent() - iconWidth / 2)
            return max(0, nodeIndent - leftIconOffset - iconWidth)
        }

        val DEFAULT_ICON_WIDTH = getScaled(16)
        fun getDepth(tableItem: PTableItem<*>): Int {
            var result = 0
            var item: PTableItem<*> = tableItem
            // Counts parents up to the root, so a top-level item has depth 0.
            while (item.getParent() != null) {
                result++
                item = item.getParent()!!
            }
            return result
        }

        /**
         * One indent step per depth level, plus an offset that centres the icon on the left child
         * indent. With the same numbers at depth 2, this gives 18 * 2 + 0 = 36.
         */
        private fun getBeforeIconSpacing(depth: Int, iconWidth: Int): Int {
            val nodeIndent = UIUtil.getTreeLeftChildIndent() + UIUtil.getTreeRightChildIndent()
            val leftIconOffset = max(0, UIUtil.getTreeLeftChildIndent() - iconWidth / 2)
            return nodeIndent * depth + leftIconOffset
        }
    }
}
