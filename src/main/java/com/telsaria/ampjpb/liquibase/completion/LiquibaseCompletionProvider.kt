/*
 * Offers one "column" completion item inside createTable and addColumn tags of Liquibase changelog
 * XML files. addCompletions passes a chain of guards (registry flag, visibility filter, IoC state,
 * file type, changelog check, completion strategy) and then finds the enclosing tag. Choosing the
 * item runs CreateLiquibaseTableColumnAction's handler on a later UI event. In that handler's
 * callback, the element the handler hands back is navigated to and the element originally under
 * the caret is deleted.
 */
package com.telsaria.ampjpb.liquibase.completion

import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampintellij.util.write
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.CreateLiquibaseTableColumnAction
import com.telsaria.ampjpb.config.IocStateComponentProvider
import com.telsaria.ampjpb.util.LiquibaseConstant
import com.telsaria.amplicode.analytics.CompletionId
import com.telsaria.amplicode.analytics.withAnalyticsEvent
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiFile
import com.intellij.psi.createSmartPointer
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import com.intellij.util.ProcessingContext
import com.intellij.util.PsiNavigateUtil

class LiquibaseCompletionProvider : CompletionProvider<CompletionParameters>() {
    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, originalResult: CompletionResultSet) {
        // With the registry flag on, the item appears only on extended (repeated) completion.
        if (Registry.`is`("amplicode.registry.key.code.completion.by.second.stroke") && !parameters.isExtendedCompletion)
            return

        val project = parameters.editor.project ?: return

        if (ComponentVisibilityFilter.isNotAcceptable(project)) {
            return
        }
        val iocStateComponent = IocStateComponentProvider.getIocState(project)

        if (iocStateComponent.isSmartCompletionNotAvailable) {
            return
        }
        val psiFile = parameters.originalFile
        if (psiFile !is XmlFile) {
            return
        }

        if (!LiquibaseConstant.isLiquibaseChangeLog(psiFile)) {
            return
        }

        // A refused strategy check restarts completion on any prefix change, so the check is
        // repeated as the user types.
        if (!iocStateComponent.getCompletionStrategy(project).isCompletable(originalResult)) {
            originalResult.restartCompletionOnAnyPrefixChange()
            return
        }

        val originalPosition = parameters.originalPosition ?: return
        // nearest enclosing XML tag within the file
        var current = if (originalPosition is PsiFile) null else originalPosition.parent
        // The walk stops at the file, so a caret outside any tag leaves current null and no item
        // is offered.
        while (current != null && current !is XmlTag && current !is PsiFile) {
            current = current.parent
        }
        val originalElement = current as? XmlTag

        originalElement ?: return

        when (originalElement.name) {
            "createTable", "addColumn" -> {}
            else -> return
        }

        val lookupElement = LookupElementBuilder.create("column")
            .withIcon(JpaIcons.Liquibase.CreateColumn)
            .withInsertHandler { _, _ ->
                val originalPositionPointer = parameters.originalPosition?.createSmartPointer()
                // The handler runs later on the UI thread, after the lookup insertion has
                // completed.
                invokeLater {
                    CreateLiquibaseTableColumnAction.MyCodeInsightActionHandler().invoke(
                        originalElement, psiFile
                    ) {
                        PsiNavigateUtil.navigate(it)
                        // The deletion is wrapped in write(project) and skipped when the pointer
                        // no longer resolves.
                        originalPositionPointer?.element?.let { element ->
                            write(project) { element.delete() }
                        }
                    }
                }

            }
            .withAnalyticsEvent(CompletionId("liquibase.column"))
        originalResult.addElement(lookupElement)
    }
}
