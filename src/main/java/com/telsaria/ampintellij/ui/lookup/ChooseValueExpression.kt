/*
 * Supplies a live-template variable with a fixed list of choices. calculateResult gives the text
 * filled in before any choice is made, and calculateLookupItems offers one lookup element per
 * item. Each element's insert handler replaces the variable's text with the item's value, either
 * as plain text or as a nested template.
 */
package com.telsaria.ampintellij.ui.lookup

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeInsight.template.Expression
import com.intellij.codeInsight.template.ExpressionContext
import com.intellij.codeInsight.template.Result
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.TextResult

/**
 * A template variable whose value the user picks from a list. The default text (the first item's
 * value when none is given) is filled in at once; picking an item puts its value in place, and an
 * item with a template set-up starts a template of its value with the variables that set-up adds
 * (for the caret stops inside it).
 */
class ChooseValueExpression<T : Any>(
    private val items: List<LookupTemplateItem<T>>,
    private val defaultValue: String? = null,
) : Expression() {

    class LookupTemplateItem<T : Any>(
        val lookupString: String,
        val value: T,
        val templateSetup: (Template.() -> Unit)? = null,
    )

    /**
     * defaultValue takes precedence, then the first item's toString. With no default and no items
     * the result is null.
     */
    override fun calculateResult(context: ExpressionContext): Result? =
        (defaultValue ?: items.firstOrNull()?.value?.toString())?.let { TextResult(it) }

    /**
     * Each element's object is the item itself and its shown string is lookupString, so the text
     * shown may differ from the value inserted.
     */
    override fun calculateLookupItems(context: ExpressionContext): Array<LookupElement> =
        items.map { item ->
            LookupElementBuilder.create(item, item.lookupString)
                .withInsertHandler { insertionContext, _ -> insert(insertionContext, item) }
        }.toTypedArray()

    private fun insert(context: InsertionContext, item: LookupTemplateItem<T>) {
        val document = context.document
        // The text between the start and tail offsets is removed first, so the value replaces it
        // rather than being added to it.
        document.deleteString(context.startOffset, context.tailOffset)
        val value = item.value.toString()
        val setup = item.templateSetup
        if (setup == null) {
            document.insertString(context.startOffset, value)
            // The caret goes to the end of the inserted value: start 10 and value "foo" give
            // offset 13.
            context.editor.caretModel.moveToOffset(context.startOffset + value.length)
            return
        }
        // With a set-up the value is not inserted here. The caret is placed at the start, the
        // value becomes the text of a new template whose variables the set-up adds, and
        // startTemplate inserts that template at the caret.
        context.editor.caretModel.moveToOffset(context.startOffset)
        val template = TemplateManager.getInstance(context.project).createTemplate("", "", value)
        template.setup()
        TemplateManager.getInstance(context.project).startTemplate(context.editor, template)
    }
}
