/*
 * Palette item that adds configurationClass to the Spring @Import annotation of targetClass,
 * together with an extension that lists the classes an @Import already names. actionPerformed runs
 * the whole edit in one write command. On a duplicate it warns and stops; otherwise it asks
 * BeanWriter to append the import and then has TemplateHelper shorten references in the target
 * class. Construction requires a read lock.
 */
package com.telsaria.ampsbb.palette.bean

import com.telsaria.ampintellij.ui.toolwindow.palette.item.ItemBase
import com.telsaria.ampintellij.ui.toolwindow.palette.item.PaletteItemContext
import com.telsaria.ampintellij.ui.toolwindow.palette.item.showWarningHint
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampsbb.model.spring.BeanWriter
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.psi.PsiClass
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.telsaria.ampjpb.util.findLibraryClass
import com.intellij.psi.PsiAnnotation
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UClassLiteralExpression
import org.jetbrains.uast.toUElementOfType

class ImportConfigurationItem @RequiresReadLock constructor(
    val configurationClass: PsiClass,
    val targetClass: PsiClass,
    category: String
) : ItemBase(
    category, SpringIcons.Configurations.configurationsIcon
) {

    /**
     * Falls back to an empty caption when the class has no name.
     */
    override fun getCaption() = configurationClass.name ?: ""

    override fun actionPerformed(paletteItemContext: PaletteItemContext) {
        WriteCommandAction.runWriteCommandAction(paletteItemContext.project) {
            this.doActionPerformed(paletteItemContext)
        }
    }

    private fun doActionPerformed(paletteItemContext: PaletteItemContext) {
        // The duplicate check compares resolved PsiClass objects, so an entry that cannot be
        // resolved never counts as a match.
        if (targetClass.importedConfigurations().contains(configurationClass)) {
            paletteItemContext.showWarningHint("${configurationClass.name} already imported")
            return
        }

        // Either helper may be absent for the target class, and in that case its step is skipped
        // without a warning.
        BeanWriter.getInstance(targetClass)?.appendImportConfiguration(
            targetClass,
            listOf(configurationClass)
        )

        // Runs after the append so that any fully qualified names just written are shortened as
        // well.
        TemplateHelper.getInstance(targetClass)?.shortenReferences(targetClass)
    }
}

fun PsiClass.importedConfigurations(): List<PsiClass> {
    val targetUClass = toUElementOfType<UClass>() ?: return emptyList()

    val foundAnnotation = targetUClass.findAnnotation("org.springframework.context.annotation.Import") ?: return emptyList()

    val value = foundAnnotation.findAttributeValue(PsiAnnotation.DEFAULT_REFERENCED_METHOD_NAME)

    // An array value such as {A.class, B.class} keeps only its class-literal arguments, a single
    // literal becomes a one-element list, and any other expression contributes nothing.
    val valueExpressions = when (value) {
        is UCallExpression -> value.valueArguments.filterIsInstance<UClassLiteralExpression>()
        is UClassLiteralExpression -> listOf(value)
        else -> emptyList()
    }

    // Each literal's canonical type text is resolved through findLibraryClass, and unresolved
    // entries are dropped, so the result can be shorter than the annotation's list.
    return valueExpressions.asSequence()
        .mapNotNull { it.type?.canonicalText }
        .mapNotNull { findLibraryClass(project, it) }
        .toList()
}
