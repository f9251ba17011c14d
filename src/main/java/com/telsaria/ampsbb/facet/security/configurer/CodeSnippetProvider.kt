/*
 * Contract for writing a code snippet into a configuration class that may be null.
 */
package com.telsaria.ampsbb.facet.security.configurer

import com.intellij.psi.PsiClass

interface CodeSnippetProvider {

    fun createCodeSnippet(configurationClass: PsiClass?)

}
