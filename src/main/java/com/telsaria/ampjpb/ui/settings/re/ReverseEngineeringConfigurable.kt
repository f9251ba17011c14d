/*
 * Settings page for reverse-engineering type mappings. It passes component creation, the
 * modification check, apply, reset and disposal on to a ReTypeMappingPanel.
 */
package com.telsaria.ampjpb.ui.settings.re

import com.telsaria.ampintellij.settings.fireApplied
import com.telsaria.ampjpb.help.JpaHelpConstants
import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.intellij.openapi.Disposable
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.project.Project
import javax.swing.JComponent

class ReverseEngineeringConfigurable(val project: Project) : SearchableConfigurable, Disposable {

  companion object {
    val ID = "com.telsaria.ampjpb.reverseEngineering"
    val DISPLAY_NAME = SettingsResourceBundle.message("DisplayName.reverseEngineering")
  }

  /**
   * Created on first use by any delegating call, dispose included.
   */
  private val panel by lazy { ReTypeMappingPanel(project) }

  override fun createComponent(): JComponent? = panel

  override fun isModified(): Boolean = panel.isModified()

  override fun apply() {
    fireApplied(this,  project)

    panel.apply()
  }

  override fun reset() = panel.reset()

  override fun getDisplayName(): String = DISPLAY_NAME

  override fun getId(): String = ID

  override fun getHelpTopic(): String = JpaHelpConstants.PluginDoc.typeMappings

  override fun dispose() = panel.dispose()
}
