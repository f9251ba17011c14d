/*
 * Resolves the string in a configuration-properties annotation argument to every property element
 * whose key starts with that string plus a dot. Resolution happens lazily from the stored UAST
 * expression, and as a poly reference it may return many targets or none.
 */
package com.telsaria.ampsbb.properties.reference

import com.telsaria.ampsbb.structure.configuration.ConfigurationPropertiesNode
import com.telsaria.ampsbb.structure.configuration.WithoutFiltering
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementResolveResult
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.ResolveResult
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UastUtils

// Resolves a configuration properties prefix to the property elements that start with it
class ConfigurationPrefixReference(private val uExpression: UExpression) :
    PsiReferenceBase.Poly<PsiElement>(uExpression.sourcePsi!!, true) {

    override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
        val project = uExpression.sourcePsi?.project ?: return ResolveResult.EMPTY_ARRAY

        // A non-constant expression evaluates to null, giving no targets.
        val prefix = UastUtils.evaluateString(uExpression) ?: return ResolveResult.EMPTY_ARRAY

        // The dot keeps prefix "server" matching "server.port" but not "serverless.x"; no
        // filtering is applied.
        val properties = ConfigurationPropertiesNode.searchPropertyElementsByPrefix(project, "$prefix.", WithoutFiltering.INSTANCE)
        return PsiElementResolveResult.createResults(properties)
    }

}
