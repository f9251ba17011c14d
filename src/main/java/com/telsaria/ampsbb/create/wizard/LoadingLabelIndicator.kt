/*
 * Shows progress as a label with an animated icon. The label starts hidden, start shows it and
 * stop hides it, so the owning UI only needs to place component in its layout.
 */
package com.telsaria.ampsbb.create.wizard

import com.intellij.openapi.progress.util.AbstractProgressIndicatorBase
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.components.JBLabel
import javax.swing.SwingConstants

internal class LoadingLabelIndicator(loadingText: String) : AbstractProgressIndicatorBase() {

  val component = JBLabel(
      loadingText,
      AnimatedIcon.Default(),
      SwingConstants.LEFT
  ).apply {
    isVisible = false
  }

  override fun start() {
    component.isVisible = true
  }

  override fun stop() {
    component.isVisible = false
  }
}
