/*
 * Offers profile names as completion in a comma-separated text field. updateVariants fills the
 * cached variants list from the module of the item's class, and later completion calls only read
 * that list, so suggestions stay empty until it has run.
 */
package com.telsaria.ampsbb.inspector.editor

import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampsbb.inspector.impl.bean.item.ProfilesItem
import com.telsaria.ampsbb.service.ProfileService
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.util.TextFieldCompletionProvider

internal class ProfilesCompletionProvider(
        private val project: Project
) : TextFieldCompletionProvider() {

    private val profilesService = ProfileService.getInstance(project)
    private var variants: List<String> = emptyList()

    fun updateVariants(item: ProfilesItem) {
        slowOrNonBlocking {
            // Cleared first so a previous item's profiles are not offered when no module is found
            // below.
            variants = emptyList()
            val module = item.model.psiClass?.let { ModuleUtilCore.findModuleForPsiElement(it) }
                    ?: return@slowOrNonBlocking
            variants = profilesService.collectProfiles(module)
        }
    }

    // Only the entry after the last comma is completed
    override fun getPrefix(currentTextPrefix: String): String {
        return currentTextPrefix.split(',').last().trimStart()
    }

    override fun addCompletionVariants(text: String, offset: Int, prefix: String, result: CompletionResultSet) {
        // For "dev, test, pr" this yields ["dev", "test"]; the unfinished last entry is dropped so
        // it never hides a match.
        val existingPropertyVariants = text.split(",").dropLast(1).map { it.trim() }

        variants.filter {
            it.startsWith(prefix) && (it !in existingPropertyVariants)
        }.forEach { result.addElement(LookupElementBuilder.create(it)) }
    }
}
