// Stand-in for the Terraform plug-in's HCL PSI helpers: a block's name element, unquoted.
package org.intellij.terraform.hcl.psi

import com.intellij.psi.PsiNamedElement

fun HCLBlock.getNameElementUnquoted(index: Int): String? = when (val element = nameElements.getOrNull(index)) {
    is HCLIdentifier -> element.id
    is HCLStringLiteral -> element.value
    is PsiNamedElement -> element.name
    null -> null
    else -> element.text
}
