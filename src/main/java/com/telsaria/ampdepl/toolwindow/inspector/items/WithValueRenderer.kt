/*
 * Lets a property-table item supply a Swing renderer for its value cell.
 */
package com.telsaria.ampdepl.toolwindow.inspector.items

import javax.swing.table.TableCellRenderer

interface WithValueRenderer {

    val renderer: TableCellRenderer
}
