package com.telsaria.ampsbb.jpa.datasource

import com.intellij.psi.PsiClass

/**
 * True only when the class carries Spring's Configuration annotation directly by its qualified
 * name.
 */
private fun PsiClass.isSpringConfiguration(): Boolean {
    return hasAnnotation("org.springframework.context.annotation.Configuration")
}
