/*
 * Abstract vertical, borderless tool window panel whose subclasses must supply an
 * HProjectViewPane.
 */
package com.telsaria.ampjpb.ui.toolwindow

import com.telsaria.ampintellij.ui.structure.HProjectViewPane
import com.intellij.openapi.ui.SimpleToolWindowPanel

abstract class StructurePanel : SimpleToolWindowPanel(true, true) {
    abstract val projectViewPane: HProjectViewPane
}
