/*
 * Persisted Terraform settings: the executable path is unset by default and the CRD provider
 * defaults to kubectl.
 */
package com.telsaria.ampintellij.terraform.settings

import com.intellij.openapi.components.BaseState

class TerraformSettingsState : BaseState() {
    var exePath by string()
    var kubeCrdProvider by string("kubectl")
}
