/*
 * Offers property-key completion inside `${...}` placeholders in .properties values, YAML plain
 * scalars and string literals within Spring's @Value annotation. fillCompletionVariants checks the
 * caret's element with isSupported, then findOpenBrace scans back to the placeholder start, and
 * the text typed since then becomes the prefix. Candidates are every key PropertyResolverService
 * collects for the file's module.
 */
package com.telsaria.ampsbb.properties

import com.telsaria.ampjpb.util.module
import com.telsaria.amplicode.analytics.CompletionId
import com.telsaria.amplicode.analytics.withAnalyticsEvent
import com.telsaria.ampsbb.properties.resolver.PropertyResolverService
import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.lang.properties.psi.impl.PropertyValueImpl
import com.intellij.openapi.components.service
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiJavaToken
import com.intellij.psi.PsiLiteralExpression
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.psi.impl.YAMLPlainTextImpl

class PropertyCompletionContributor : CompletionContributor() {

    override fun fillCompletionVariants(parameters: CompletionParameters, result: CompletionResultSet) {
        val psiFile = parameters.originalFile
        val project = psiFile.project
        val currentModule = psiFile.module()
        val text = psiFile.text

        val offset = parameters.offset
        val element = psiFile.findElementAt(offset) ?: return

        if (!isSupported(element)) return

        // Example: for text "${app.na" with the caret at 8, the scan stops at index 1 ('{' after
        // '$') and returns 2, so the prefix is "app.na".
        val braceOffset = findOpenBrace(text, offset)
        if (braceOffset == -1) return

        val range = TextRange.create(braceOffset, offset)
        val prefix = range.substring(text)

        val resolverService = project.service<PropertyResolverService>()
        val variants = resolverService.collectProperties(currentModule).map { property ->
            LookupElementBuilder.create(property.key).withIcon(property.source?.file?.getIcon(0))
                    .withAnalyticsEvent(CompletionId("spel_variable"))
        }
        // Replacing the default prefix lets dotted or dashed keys match as one word.
        result.withPrefixMatcher(prefix).addAllElements(variants)
    }

    private fun isSupported(element: PsiElement): Boolean {
        return when (element) {
            is PropertyValueImpl -> true
            is YAMLPlainTextImpl -> true
            is PsiJavaToken -> isSupported(element.parent)
            is PsiLiteralExpression -> {
                val valueAnnotation = PsiTreeUtil.getParentOfType(element, PsiAnnotation::class.java)
                valueAnnotation?.qualifiedName == "org.springframework.beans.factory.annotation.Value"
            }
            // Leaf token inside a YAML plain scalar
            is LeafPsiElement -> {
                element.parent is YAMLPlainTextImpl
            }
            else -> false
        }
    }

    private fun findOpenBrace(text: CharSequence, offset: Int): Int {
        // Stopping at index 1 keeps text[i - 1] in range.
        for (i in offset - 1 downTo 1) {
            val c = text[i]
            // Any character outside letters, digits, '.', '-' and '_' ends the search, so a space
            // or a bare '{' gives -1.
            if (c == '{' && text[i - 1] == '$') return i + 1
            else if (!c.isLetterOrDigit() && c != '.' && c != '-' && c != '_') return -1
        }
        return -1
    }
}
