/*
 * Offers role or authority names as completion in a comma-separated text field. updateVariants
 * loads the list from the module of the item's annotation holder, and addCompletionVariants
 * filters that cached list, so suggestions stay empty until it has run.
 */
package com.telsaria.ampsbb.inspector.editor

import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampsbb.inspector.impl.bean.item.RoleSecuredItem
import com.telsaria.ampsbb.service.RoleService
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.util.TextFieldCompletionProvider

internal class RolesCompletionProvider(
        private val project: Project
) : TextFieldCompletionProvider() {

    private val roleService = RoleService.getInstance(project)
    private var variants: List<String> = emptyList()

    fun updateVariants(item: RoleSecuredItem) {
        slowOrNonBlocking {
            // Cleared first so names from a previously bound item are not shown if no module is
            // found.
            variants = emptyList()
            val module = item.model.annotationHolder?.let { ModuleUtilCore.findModuleForPsiElement(it) }
                    ?: return@slowOrNonBlocking
            // isAuthority picks which of the two collections is loaded.
            variants = if (item.isAuthority) roleService.collectAuthorities(module) else roleService.collectRoles(module)
        }
    }

    // Only the entry after the last comma is completed
    override fun getPrefix(currentTextPrefix: String): String {
        return currentTextPrefix.split(',').last().trimStart()
    }

    override fun addCompletionVariants(text: String, offset: Int, prefix: String, result: CompletionResultSet) {
        // Entries are trimmed, so one typed after a space, as in "A, B", still matches and is not
        // offered again.
        val existingPropertyVariants = text.split(",").dropLast(1).map { it.trim() }

        variants.filter {
            it.startsWith(prefix.trim()) && (it !in existingPropertyVariants)
        }.forEach {
            // Names with the ROLE_ prefix get a [ROLE] hint and all others [AUTHORITY]; for
            // example ROLE_ADMIN shows [ROLE] and READ shows [AUTHORITY].
            result.addElement(if (it.startsWith("ROLE_"))
                LookupElementBuilder.create(it)
                        .withTypeText(" [ROLE]", true)
            else
                LookupElementBuilder.create(it)
                        .withTypeText(" [AUTHORITY]", true))
        }
    }
}
