package com.telsaria.ampsbb.bean.navigation.ui

import javax.swing.JComponent

/**
 * Mixin for nodes with preview available.
 */
interface PreviewPanelProvider {
    /**
     * The preview panel.
     */
    val previewPanel: JComponent
}
