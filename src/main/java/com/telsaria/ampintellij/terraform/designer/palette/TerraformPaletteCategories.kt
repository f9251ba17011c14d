/*
 * Resolves the localized palette category title under which provider items are listed.
 */
package com.telsaria.ampintellij.terraform.designer.palette

import com.telsaria.ampintellij.terraform.AmplicodeTerraformBundle

object TerraformPaletteCategories {
    val PROVIDERS: String = AmplicodeTerraformBundle.message("terraform.palette.providers")
}
