/*
 * Overlays a spinning loading icon, centered on the panel, that is visible and running from
 * construction. startLoading and stopLoading show and resume it or suspend and hide it, and layout
 * and paint both re-center it. After dispose the icon is gone and the other methods skip it.
 */
package com.telsaria.ampintellij.ui

import com.intellij.openapi.util.Disposer
import com.intellij.ui.components.JBPanelWithEmptyText
import com.intellij.util.ui.AsyncProcessIcon
import java.awt.Graphics
import java.awt.LayoutManager
import java.awt.Rectangle
import javax.swing.JComponent

class PanelWithLoading(layout: LayoutManager) : JBPanelWithEmptyText(layout) {
    private var myLoadingIcon: AsyncProcessIcon? = null

    init {
        myLoadingIcon = CenteredIcon()
        myLoadingIcon!!.isOpaque = false
        // Nothing is drawn while the icon is suspended.
        myLoadingIcon!!.setPaintPassiveIcon(false)
        add(myLoadingIcon)
        myLoadingIcon!!.resume()
    }

    override fun doLayout() {
        super.doLayout()
        updateIconLocation()
    }

    override fun paint(g: Graphics?) {
        super.paint(g)
        updateIconLocation()
    }

    private fun updateIconLocation() {
        if (myLoadingIcon != null && myLoadingIcon!!.isVisible) {
            myLoadingIcon!!.updateLocation(this)
        }
    }

    fun startLoading() {
        if (myLoadingIcon != null) {
            myLoadingIcon!!.isVisible = true
            myLoadingIcon!!.resume()
            fullRepaint()
        }
    }

    fun stopLoading() {
        if (myLoadingIcon != null) {
            myLoadingIcon!!.suspend()
            myLoadingIcon!!.isVisible = false
            fullRepaint()
        }
    }

    private fun fullRepaint() {
        // Laying out at once centers the icon before revalidate queues the full layout.
        doLayout()
        revalidate()
        repaint()
    }

    fun dispose() {
        if (myLoadingIcon != null) {
            // Nulling the field afterwards makes startLoading, stopLoading and clear do nothing
            // with the icon.
            remove(myLoadingIcon)
            Disposer.dispose(myLoadingIcon!!)
            myLoadingIcon = null
        }
    }

    fun clear() {
        // Removes every child, then adds the icon back so loading can still be shown.
        removeAll()
        if (myLoadingIcon != null) {
            add(myLoadingIcon)
        }
    }

    private class CenteredIcon : AsyncProcessIcon.Big("Loading") {
        /**
         * Places the icon at the container's center: a 300x200 container and a 32x32 icon give
         * (134, 84).
         */
        override fun calculateBounds(container: JComponent): Rectangle {
            val size = container.size
            val iconSize = preferredSize
            return Rectangle(
                (size.width - iconSize.width) / 2,
                (size.height - iconSize.height) / 2,
                iconSize.width,
                iconSize.height
            )
        }
    }
}
