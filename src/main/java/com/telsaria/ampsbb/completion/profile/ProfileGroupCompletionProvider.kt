/*
 * Runs when completing a property value. It resolves the value's full key from .properties or YAML
 * PSI and stops unless the key starts with the profile group prefix. It then narrows the prefix
 * matcher to the last comma-separated item and adds each profile that ProfileService collects for
 * the file's module.
 */
package com.telsaria.ampsbb.completion.profile

import com.telsaria.ampsbb.service.ProfileService
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.lang.properties.psi.impl.PropertyImpl
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.YAMLUtil
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * Completes profile names in the value of a profile group (`spring.profiles.group.<group>`), in
 * .properties and YAML files: the profiles the module declares. A properties value lists them
 * comma-separated, so only the text after the last comma is matched.
 */
class ProfileGroupCompletionProvider : CompletionProvider<CompletionParameters>() {

    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
        val position = parameters.position
        val key = propertyKey(position) ?: return
        if (!key.startsWith(PROFILE_GROUP_PREFIX)) return
        val module = ModuleUtilCore.findModuleForPsiElement(parameters.originalFile) ?: return

        // typed is the element's text up to the caret. For value text "dev, te" with the caret at
        // its end, the matcher prefix becomes "te".
        val typed = position.text.take(parameters.offset - position.textRange.startOffset)
        val resultSet = result.withPrefixMatcher(typed.substringAfterLast(',').trim())
        // Duplicates in the collected profiles are dropped, so each name is offered once.
        ProfileService.getInstance(position.project).collectProfiles(module)
            .distinct()
            .forEach { resultSet.addElement(LookupElementBuilder.create(it)) }
    }

    /**
     * The full key of the property whose value holds the position, or null when the position is
     * not in a value.
     */
    private fun propertyKey(position: PsiElement): String? {
        // For a .properties property, the key is returned only when the position starts after the
        // end of the property's first child, that is, in the value. Otherwise it returns null
        // without trying YAML.
        PsiTreeUtil.getParentOfType(position, PropertyImpl::class.java, false)?.let { property ->
            return property.key.takeIf { position.textRange.startOffset > (property.firstChild?.textRange?.endOffset ?: 0) }
        }
        val scalar = PsiTreeUtil.getParentOfType(position, YAMLScalar::class.java, false) ?: return null
        // The search is strict, so the key-value that owns the scalar is found. getConfigFullName
        // joins the nested keys into the dotted full key.
        val keyValue = PsiTreeUtil.getParentOfType(scalar, YAMLKeyValue::class.java, true) ?: return null
        return YAMLUtil.getConfigFullName(keyValue)
    }

    companion object {
        private const val PROFILE_GROUP_PREFIX = "spring.profiles.group."
    }
}
