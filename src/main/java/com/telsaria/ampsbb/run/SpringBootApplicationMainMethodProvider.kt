/*
 * Defines an extension point whose implementations map a Spring Boot application class to the main
 * classes and modules that launch it.
 */
package com.telsaria.ampsbb.run

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiClass

interface SpringBootApplicationMainMethodProvider {
    fun findMainMethodClass(springBootApplicationClass: PsiClass): Iterable<MainMethodClass>

    companion object {
        val EP: ExtensionPointName<SpringBootApplicationMainMethodProvider> =
                ExtensionPointName.create("com.telsaria.ampsbb.springBootApplicationMainMethodProvider")
    }

}
