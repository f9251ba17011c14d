/*
 * Attaches references to string expressions written as the value, name or path attribute of
 * @PathVariable. The companion pattern picks out those hosts, and the provider turns each one that
 * evaluates to a constant string into one PathVariableUsageReference carrying that string as its
 * name.
 */
package com.telsaria.ampsbb.inspection

import com.intellij.patterns.StandardPatterns
import com.intellij.patterns.uast.UastPatterns
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.PsiReference
import com.intellij.psi.UastInjectionHostReferenceProvider
import com.intellij.util.ProcessingContext
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.evaluateString

class PathVariableReferenceProvider : UastInjectionHostReferenceProvider() {
  override fun getReferencesForInjectionHost(uExpression: UExpression, host: PsiLanguageInjectionHost, context: ProcessingContext): Array<PsiReference> {
    // Only expressions that evaluate to a constant string get a reference; anything else yields
    // none.
    val name = uExpression.evaluateString() ?: return emptyArray()
    // The reference gets the evaluated string, so a constant expression counts as well as a plain
    // literal.
    return arrayOf(PathVariableUsageReference(host, name))
  }

  companion object {
    /**
     * Matches only expressions passed directly to one of these three named attributes.
     */
    val pattern = UastPatterns.injectionHostUExpression()
        .annotationParams("org.springframework.web.bind.annotation.PathVariable", StandardPatterns.string().oneOf(listOf("value", "name", "path")))
  }
}
