/*
 * A Boolean change listener that ignores the new value and only resizes the dialog.
 */
package com.telsaria.ampintellij.docker.container.impl.security

private class SizeUpdateOnChange(
  private val dialog: KeycloakDockerServiceConfigurationDialog,
) : (Boolean) -> Unit {

  override fun invoke(value: Boolean) {
    dialog.updateSizeDialog()
  }

}
