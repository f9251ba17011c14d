/*
 * Implemented by types that supply their own table cell renderer.
 */
package com.telsaria.ampsbb.inspector.editor

import javax.swing.table.TableCellRenderer

interface RendererOwner {
    val renderer: TableCellRenderer
}
