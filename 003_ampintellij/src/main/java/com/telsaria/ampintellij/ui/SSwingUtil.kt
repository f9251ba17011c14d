package com.telsaria.ampintellij.ui

import com.intellij.ide.ui.UISettings
import com.intellij.openapi.util.SystemInfo
import com.intellij.ui.NewUI
import com.intellij.ui.util.minimumHeight
import com.intellij.ui.util.minimumWidth
import com.intellij.ui.util.preferredHeight
import com.intellij.ui.util.preferredWidth
import com.intellij.util.ui.JBUI
import java.awt.Dimension
import java.awt.Window
import javax.swing.JComponent
import javax.swing.SwingUtilities

object SSwingUtil {

  /**
   * Deferred to the event queue so pending layout settles first; windowForComponent gives null for
   * a component not yet in a window.
   */
  fun packWindowHeight(childComponent: JComponent) = SwingUtilities.invokeLater {
    val window = SwingUtilities.windowForComponent(childComponent)
    window.resize()
  }

  @JvmStatic
  fun packWindowHeight(window: Window) = SwingUtilities.invokeLater {
    window.resize()
  }

  /**
   * With the new UI on Windows, adds extra height to the preferred size of [component].
   */
  @JvmStatic
  fun addExtraHeightInWindowsForNewUI(component: JComponent) {
    if (!SystemInfo.isWindows || !NewUI.isEnabled()) {
      return
    }
    // Falls back to the minimum size when no positive preferred size is set, so the extra height
    // is added to a real base.
    val height = if (component.preferredHeight > 0) component.preferredHeight else component.minimumHeight
    val width = if (component.preferredWidth > 0) component.preferredWidth else component.minimumWidth
    component.preferredSize = Dimension(width, height + extraHeight)
  }

  /**
   * Shrinks a showing [Window] to its minimal height; with the new UI on Windows, adds extra height.
   */
  private fun Window.resize() {
    if (!isShowing) {
      return
    }
    // Requesting zero height lets the window's minimum size set the smallest height it can take.
    setSize(width, 0)

    if (SystemInfo.isWindows && NewUI.isEnabled()) {
      // The height here is read after the shrink, so the extra is added on top of the minimal
      // height.
      val height = height + extraHeight
      val width = width
      setSize(Dimension(width, height))
    }
  }

  /**
   * Extra window height for the new UI on Windows OS.
   */
  private val extraHeight: Int
    get() {
      // With a 2.0 scale factor, compact mode gives 30 pixels and the regular mode 40.
      val height = if (UISettings.getInstance().compactMode) 15 else 20
      return JBUI.scale(height)
    }
}
