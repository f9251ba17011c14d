/*
 * Describes how a configuration is presented: its name, optional icon, category, optional help id,
 * description and the scopes where it appears, with Default as a plain value holder.
 */
package com.telsaria.ampsbb.security

import javax.swing.Icon

interface ConfigurationPresentation {
  val name: String
  val icon: Icon?
  val category: String
  val helpId: String?
  val description: String
  val scopes: List<Scope>

  enum class Scope {
    EDIT_CONFIGURATION,
    INSPECTOR,
    TOOL_WINDOW,
    PALETTE,
    INTENSION,
    NEW_CONFIGURATION,
  }

  /**
   * By default, Default has an empty description and every scope except INTENSION.
   */
  class Default(
    override val name: String,
    override val icon: Icon?,
    override val category: String,
    override val helpId: String?,
    override val description: String = "",
    override val scopes: List<Scope> = listOf(Scope.EDIT_CONFIGURATION, Scope.NEW_CONFIGURATION, Scope.INSPECTOR, Scope.TOOL_WINDOW, Scope.PALETTE)
  ) : ConfigurationPresentation
}
