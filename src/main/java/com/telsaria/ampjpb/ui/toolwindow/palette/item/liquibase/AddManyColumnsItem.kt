/*
 * Palette entry that opens the add-column dialog in its default many-column mode and reuses the
 * single-column item's label and icon.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.intellij.openapi.project.Project

open class AddManyColumnsItem : AddColumnItem() {
    /**
     * A fixed single-column item used as the left operand in compareTo.
     */
    private val compareTo = AddColumnItem()

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog =
        AddColumnDialog(project, dbChangeLog)

    override fun getCaption() = LiquibaseResourceBundle.message("many.columns")


    // Orders this item like the single-column item, placed after it
    override fun compareTo(other: Item): Int {
        // Ties under Item.comparator go after any AddColumnItem, including instances of this
        // subclass, so this entry sorts right after the single-column one.
        val comparator: Comparator<Item> = Item.comparator
                .thenComparing{ _, o2 ->
                    if (o2 is AddColumnItem) 1 else 0 }
        return comparator.compare(compareTo, other)
    }
}
