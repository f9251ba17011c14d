/*
 * Chooses table cell renderers for Spring inspector rows. Spring-specific item types are handled
 * here, and every other item goes to a JpaPropertyRenderers delegate built for the same project.
 * Name cells come from the item itself when it is a CustomNameItem. Value renderers are checked in
 * a fixed order, so an item that matches several types gets the first match.
 */
package com.telsaria.ampsbb.inspector.renderer

import com.telsaria.ampintellij.ui.ptable.PNameRenderer
import com.telsaria.ampintellij.ui.ptable.PTableCellRendererProvider
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdrenderer.BooleanRenderer
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.JpaPropertyRenderers
import com.telsaria.ampsbb.inspector.editor.RendererOwner
import com.telsaria.ampsbb.inspector.impl.bean.controller.ClassRequestMappingPathItem
import com.telsaria.ampsbb.inspector.items.BooleanPTableItem
import com.telsaria.ampsbb.inspector.items.CustomNameItem
import com.telsaria.ampsbb.inspector.items.SpringPTableGroupItem
import com.intellij.openapi.project.Project

import javax.swing.table.TableCellRenderer

class SpringInspectorRendererProvider(project: Project) : PTableCellRendererProvider {

    private val jpaDelegate: JpaPropertyRenderers = JpaPropertyRenderers(project)
    /**
     * These shared renderer instances are created on first use and then reused for every matching
     * row served by this provider.
     */
    private val springGroupItemCellRenderer by lazy { SpringGroupItemCellRenderer() }
    private val booleanRenderer by lazy { BooleanRenderer() }
    private val requestMappingPathRenderer by lazy { RequestMappingPathRenderer() }

    override fun getNameCellRenderer(item: PTableItem<*>): PNameRenderer {
        if (item is CustomNameItem) {
            return item.getNameRenderer()
        }
        return jpaDelegate.getNameCellRenderer(item)
    }

    override fun getValueCellRenderer(item: PTableItem<*>): TableCellRenderer {
        // This is checked first, so a RendererOwner that is also a group or boolean item keeps its
        // own renderer.
        if (item is RendererOwner) {
            return (item as RendererOwner).renderer
        }
        if (item is SpringPTableGroupItem) {
            return springGroupItemCellRenderer
        }
        if (item is BooleanPTableItem<*>) {
            return booleanRenderer
        }
        if (item is ClassRequestMappingPathItem) {
            return requestMappingPathRenderer
        }

        return jpaDelegate.getValueCellRenderer(item)
    }
}
