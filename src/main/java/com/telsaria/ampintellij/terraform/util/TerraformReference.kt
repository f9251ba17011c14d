/*
 * The common shape for references: a text identifier plus how the reference appears in IDE trees.
 */
package com.telsaria.ampintellij.terraform.util

import com.intellij.ide.projectView.PresentationData

interface TerraformReference {

    val identifier: String

    val presentation: PresentationData

}
