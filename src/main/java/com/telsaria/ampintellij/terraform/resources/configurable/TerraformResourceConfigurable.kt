/*
 * Resource editor contract: set a title, then obtain the editor's dialog.
 */
package com.telsaria.ampintellij.terraform.resources.configurable

import com.intellij.openapi.ui.DialogWrapper

interface TerraformResourceConfigurable {

  fun setTitle(title: String)
  fun getDialog(): DialogWrapper
}
