/*
 * Chooses the Swing renderer for each name cell and value cell of a property table, one row item
 * at a time. An item that implements WithNameRenderer or WithValueRenderer supplies its own
 * renderer. Any other item gets one of the provider's own renderers, picked by the item's type.
 * Each of those renderers is a single instance, shared by every row it is returned for.
 */
package com.telsaria.ampdepl.toolwindow.inspector.items.renderer

import com.telsaria.ampdepl.toolwindow.inspector.items.BooleanTableItem
import com.telsaria.ampdepl.toolwindow.inspector.items.DeploymentGroupItem
import com.telsaria.ampdepl.toolwindow.inspector.items.WithNameRenderer
import com.telsaria.ampdepl.toolwindow.inspector.items.WithValueRenderer
import com.telsaria.ampintellij.ui.ptable.DefaultRenderer
import com.telsaria.ampintellij.ui.ptable.GroupRenderer
import com.telsaria.ampintellij.ui.ptable.PNameRenderer
import com.telsaria.ampintellij.ui.ptable.PTableCellRendererProvider
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdrenderer.BooleanRenderer
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import javax.swing.table.TableCellRenderer

class DeploymentPropertyRendererProvider : PTableCellRendererProvider {

    /**
     * Fallback for value cells that match no other branch; it is built eagerly, unlike the lazy
     * ones below.
     */
    private val myDefaultRenderer = DefaultRenderer()
    /**
     * Every item without its own name renderer gets this same GroupRenderer, including rows that
     * are not groups.
     */
    private val myDefaultNameRenderer = GroupRenderer()
    /**
     * Less common renderers are created lazily on first use; one instance is then shared by every
     * matching row.
     */
    private val myGroupItemRenderer by lazy {
        DeploymentGroupItemRenderer()
    }
    private val myBooleanRenderer by lazy {
        BooleanRenderer()
    }
    private val myOptionsRenderer by lazy {
        OptionsRenderer()
    }

    override fun getNameCellRenderer(item: PTableItem<*>): PNameRenderer {
        return if (item is WithNameRenderer) {
            item.nameRenderer
        } else {
            myDefaultNameRenderer
        }
    }

    override fun getValueCellRenderer(item: PTableItem<*>): TableCellRenderer {
        return when {
            // Order matters: an item's own renderer wins over the type checks, so a
            // DeploymentGroupItem or BooleanTableItem that implements WithValueRenderer uses its
            // own.
            item is WithValueRenderer -> item.renderer
            item is DeploymentGroupItem -> myGroupItemRenderer
            item is BooleanTableItem -> myBooleanRenderer
            // The star projection matches an OptionsTableItem with any type argument, because
            // generic arguments are erased at runtime.
            item is OptionsTableItem<*> -> myOptionsRenderer
            else -> myDefaultRenderer
        }
    }
}
