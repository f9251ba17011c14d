/*
 * Lets a property-table item supply the renderer for its name cell.
 */
package com.telsaria.ampdepl.toolwindow.inspector.items

import com.telsaria.ampintellij.ui.ptable.PNameRenderer

interface WithNameRenderer {

    val nameRenderer: PNameRenderer
}
