/*
 * Connects a property key written in an element to its declarations within that element's module.
 * multiResolve asks PropertyResolverService for the matching properties and keeps the ones that
 * are valid and have a PSI element. resolve returns a single target only when that list has
 * exactly one entry. getVariants offers every property the service collects for the module as
 * completion items.
 */
package com.telsaria.ampsbb.properties

import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.properties.resolver.PropertyResolverService
import com.intellij.codeInsight.daemon.EmptyResolveMessageProvider
import com.intellij.codeInsight.highlighting.HighlightedReference
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.icons.AllIcons
import com.intellij.openapi.components.service
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementResolveResult
import com.intellij.psi.PsiPolyVariantReference
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.ResolveResult

/**
 * Reference to a Spring property key; resolves it through [PropertyResolverService] and offers known property keys as variants
 */
class PropertyReference(
    element: PsiElement,
    private val propertyKey: String,
    rangeInElement: TextRange
) : PsiReferenceBase<PsiElement>(element, rangeInElement), PsiPolyVariantReference,
    HighlightedReference, EmptyResolveMessageProvider {

    /**
     * This message is shown when multiResolve finds no target.
     */
    override fun getUnresolvedMessagePattern(): String = SpringBundle.message("inspection.cantFindPropertyByPrefix")

    override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
        val project = this.element.project
        val properties = project.service<PropertyResolverService>()
            .findProperties(this.element.module(), this.propertyKey)
        // Entries that are invalid or have no PSI element are dropped, so they neither resolve nor
        // count toward ambiguity.
        return properties.filter { it.isValid }
            .mapNotNull { spProp ->
                spProp.psiElement?.let { PsiElementResolveResult(it) }
            }
            .toTypedArray()
    }

    override fun resolve(): PsiElement? {
        val resolveResults: Array<ResolveResult> = multiResolve(false)
        // With zero targets, or two or more, the result is null, so an ambiguous key is not
        // resolved to any one target.
        return if (resolveResults.size == 1) resolveResults[0].element else null;
    }

    override fun getVariants(): Array<Any> {
        val project = this.element.project
        val properties = project.service<PropertyResolverService>().collectProperties(this.element.module())
        // Each item shows the property icon and the name of the declaring file; the type text is
        // null when the property has no PSI element.
        return properties.map { springProperty ->
            LookupElementBuilder.create(springProperty.key)
                .withIcon(AllIcons.Nodes.Property)
                .withTypeText(springProperty.psiElement?.containingFile?.name)
        }.toTypedArray()
    }
}
