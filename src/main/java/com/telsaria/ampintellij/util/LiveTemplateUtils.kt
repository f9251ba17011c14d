/*
 * Turns a method or parameter already in the editor into an inline live template whose stops lie
 * on pieces of its own text. The entry points only gather text ranges, some with completion
 * choices. runTemplateOverElement then rebuilds the element's text as literal segments and
 * variables, deletes the original text and starts the template at the old offset, which puts the
 * same text back.
 */
package com.telsaria.ampintellij.util

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.template.TemplateEditingListener
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.impl.ConstantNode
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UParameter
import org.jetbrains.uast.getTextRange

/**
 * Where a live template over a method or a parameter stops inside each parameter.
 */
sealed interface ParamTextRangeProvider {
    /** The ranges (file offsets) of the parameter the template stops at. */
    fun getRanges(parameter: UParameter): List<TextRange>

    /** Stops at the type and at the name of each parameter. */
    object StopOnEachParamNameAndType : ParamTextRangeProvider {
        // Either range may be missing and is then dropped; the order here does not matter, since
        // stops are sorted by offset before use.
        override fun getRanges(parameter: UParameter): List<TextRange> =
            listOfNotNull(parameter.typeReference?.getTextRange(), parameter.uastAnchor?.getTextRange())
    }
}

/**
 * Runs a template over the element's text in the editor: each of the ranges (file offsets inside the
 * element) becomes a stop that starts with its current text; the stops follow the order of the text.
 * The listener hears when the template is finished or cancelled.
 */
fun PsiElement.runEditTemplate(editor: Editor, ranges: List<TextRange>, listener: TemplateEditingListener? = null) {
    runTemplateOverElement(this, editor, ranges.map { it to null }, listener)
}

/**
 * Runs a template over the parameter that stops at its type and its name.
 */
fun UParameter.runEditLiveTemplateOnTypeAndName(editor: Editor, listener: TemplateEditingListener? = null) {
    val element = sourcePsi ?: return
    element.runEditTemplate(editor, ParamTextRangeProvider.StopOnEachParamNameAndType.getRanges(this), listener)
}

/**
 * Runs a live template over the method: it stops at the method name when [stopOnName], at the return
 * type (offering [returnTypeLookups]) and at the ranges [paramRangeProvider] gives for each parameter.
 */
fun runEditLiveTemplate(
    method: UMethod,
    editor: Editor,
    stopOnName: Boolean,
    returnTypeLookups: List<LookupElement>,
    paramRangeProvider: ParamTextRangeProvider,
    listener: TemplateEditingListener? = null,
) {
    val element = method.sourcePsi ?: return
    val stops = mutableListOf<Pair<TextRange, List<LookupElement>?>>()
    if (stopOnName) {
        method.uastAnchor?.getTextRange()?.let { stops += it to null }
    }
    method.returnTypeReference?.getTextRange()?.let { stops += it to returnTypeLookups }
    method.uastParameters.forEach { parameter ->
        paramRangeProvider.getRanges(parameter).forEach { stops += it to null }
    }
    runTemplateOverElement(element, editor, stops, listener)
}

/**
 * Replaces the element's text by a template of the same text whose stops are the given ranges, each
 * with its lookups as choices; ranges outside the element or overlapping an earlier one are left as text.
 */
private fun runTemplateOverElement(
    element: PsiElement,
    editor: Editor,
    stops: List<Pair<TextRange, List<LookupElement>?>>,
    listener: TemplateEditingListener?,
) {
    val project = element.project
    val document = editor.document
    // Pending PSI changes are flushed into the document first, so that the offsets read next match
    // its text and the document may be edited.
    PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(document)
    val elementRange = element.textRange ?: return

    val templateManager = TemplateManager.getInstance(project)
    val template = templateManager.createTemplate("", "")
    var offset = elementRange.startOffset
    stops.filter { (range, _) -> elementRange.contains(range) }
        .sortedBy { (range, _) -> range.startOffset }
        .forEachIndexed { index, (range, lookups) ->
            if (range.startOffset < offset) return@forEachIndexed
            // This adds the literal text from the end of the previous stop up to this stop. For an
            // element at 10..40 with stops 15..20 and 25..30, the segments are 10..15, VAR0,
            // 20..25, VAR1 and 30..40.
            template.addTextSegment(document.getText(TextRange(offset, range.startOffset)))
            var expression = ConstantNode(document.getText(range))
            if (!lookups.isNullOrEmpty()) {
                expression = expression.withLookupItems(lookups)
            }
            // The expression and the default are both the stop's current text, so accepting it
            // unchanged keeps the code, and true makes the template always stop there. A skipped
            // stop leaves a gap in the names, such as VAR0, VAR2.
            template.addVariable("VAR$index", expression, expression, true)
            offset = range.endOffset
        }
    template.addTextSegment(document.getText(TextRange(offset, elementRange.endOffset)))

    write(project) {
        // The text is removed before the template starts, because the template inserts the whole
        // rebuilt text at the caret.
        document.deleteString(elementRange.startOffset, elementRange.endOffset)
    }
    editor.caretModel.moveToOffset(elementRange.startOffset)
    templateManager.startTemplate(editor, template, listener)
}
