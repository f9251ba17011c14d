/*
 * Border-layout panel that asks its optional provider for tooltip text on each request, and gives
 * null when it has none.
 */
package com.telsaria.ampintellij.ui.ptable

import java.awt.BorderLayout

import javax.swing.JPanel

internal class GroupPanel : JPanel(BorderLayout()) {

    var tooltipProvider: (() -> String?)? = null

    override fun getToolTipText(): String? {
        return tooltipProvider?.invoke()
    }
}
