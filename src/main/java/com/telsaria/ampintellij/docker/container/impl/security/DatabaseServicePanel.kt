/*
 * Builds the database part of the Keycloak dialog on a UI DSL panel: a database service combo box
 * bound to the dialog's properties, then three rows in fixed order.
 */
package com.telsaria.ampintellij.docker.container.impl.security

import com.telsaria.ampintellij.docker.util.ui.databaseServiceComboBox
import com.intellij.openapi.observable.util.transform
import com.intellij.ui.dsl.builder.Panel

private class DatabaseServicePanel(
  private val dialog: KeycloakDockerServiceConfigurationDialog,
) : (Panel) -> Unit {

  override fun invoke(panel: Panel) {
    // The type is shown by its user-facing name, and any change resizes the dialog.
    dialog.serviceDbSelectField = panel.databaseServiceComboBox(
      composeFileProperty = dialog.composeFile,
      serviceNameProperty = dialog.dbServiceProp,
      databaseTypeNameProperty = dialog.dbTypeProp.transform { it.nameUserString },
      declarationDependenciesProperty = dialog.myDependsOnProp,
      defaultPrefix = "kc",
      callbackOnChange = {
        dialog.updateSizeDialog()
      }
    )

    panel.row(init = CenterRow3(dialog))
    panel.row(init = CenterRow4(dialog))
    panel.row(init = CenterRow5(dialog))
  }

}
