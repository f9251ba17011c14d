/*
 * Text field for choosing bean classes by simple name, backed by a BeanCompletionProvider built
 * from the same variants. Its action listener opens AutowireBeanWizard and writes the chosen
 * classes' names into the text. getSelectedItems parses that text back into classes by matching
 * names against variants. updateVariants replaces the candidates in both the field and the
 * provider.
 */
package com.telsaria.ampsbb.ui

import com.telsaria.ampjpb.ui.EventField
import com.telsaria.ampsbb.palette.bean.SelectClassDescriptor
import com.telsaria.ampsbb.palette.bean.autowire.AutowireBeanWizard
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.util.ui.JBUI

class BeanFieldWithCompletionProvider(
    val project: Project,
    override val titleText: String,
    var variants: List<PsiClass>,
    isMultiselect: Boolean = true,
    module: Module?,
    private val provider : BeanCompletionProvider = BeanCompletionProvider(variants, isMultiselect)
) : EventField<PsiClass>(project, variants, isMultiselect, provider) {

    init {
        border = JBUI.Borders.empty()
        addActionListener {
            // Without a module the listener returns early, so the wizard is never shown.
            module ?: return@addActionListener
            AutowireBeanWizard(project).let { dialog ->
                if (dialog.showAndGet()) {
                    val beanClasses = dialog.selectedItems.mapNotNull {
                        // Selections that are not a SelectClassDescriptor are dropped.
                        val desc = it as? SelectClassDescriptor
                        desc?.psiClass
                    }
                    // Replaces any existing text; joinToString's default separator gives text such
                    // as "A, B".
                    text = beanClasses.joinToString { searchBy(it) }
                }
            }
        }
    }

    /**
     * Simple names are the match key for both writing and parsing; an unnamed class maps to an
     * empty string.
     */
    override fun searchBy(event: PsiClass) =
        event.name ?: ""

    fun getSelectedItems(): List<PsiClass> {

        return if (text.isEmpty()) {
            emptyList()
        } else {
            // Example: "A, B, X" splits and trims to A, B and X; X is dropped if no variant has
            // that name, and a name shared by two classes resolves to the first.
            text.split(',').map { it.trim() }.mapNotNull { stringName -> variants.firstOrNull { it.name == stringName } }
        }
    }

    fun updateVariants(classes: List<PsiClass>) {
        variants = classes
        // The provider keeps its own variants for icon and tail lookups, so its list and its items
        // must both be replaced along with the field's.
        provider.variants = classes
        provider.setItems(variants.mapNotNull { it.name })
    }
}
