/*
 * Wraps an autocompletion text field with a down-arrow button that opens a popup list of the same
 * suggestions, and choosing an item replaces the field's text. The companion builds the field with
 * a string completion provider that uses camel-hump prefix matching, and with an editor hook that
 * runs the caller's customizer. setAutoCompletionItems fills both the field's completion variants
 * and the popup's list, and both start empty. Text and provider access are passed straight to the
 * inner field.
 */
package com.telsaria.ampjpb.util.swing

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.HasTextCompletionProvider
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.STextFieldWithAutoCompletion
import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.codeInsight.completion.impl.CamelHumpMatcher
import com.intellij.icons.AllIcons
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComponentWithBrowseButton
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.TextFieldWithAutoCompletion
import com.intellij.util.textCompletion.TextCompletionProvider
import java.awt.Dimension
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import javax.swing.ListSelectionModel

class TextFieldWithAutoCompletionWithPopupButton(
    project: Project,
    editorCustomizer: (EditorEx) -> Unit = {}
) : ComponentWithBrowseButton<STextFieldWithAutoCompletion<String>>(
    createTextFieldWithAutoCompletion(project, editorCustomizer),
    null
), HasTextCompletionProvider {

    // Backs the popup list. Each setAutoCompletionItems call replaces its contents, and duplicates
    // are kept as given.
    private val variants: MutableList<String> = mutableListOf()

    val field: STextFieldWithAutoCompletion<String> = childComponent

    init {
        // Clicks on the browse button open the popup chooser.
        addActionListener(SelectListener())
        setButtonIcon(AllIcons.General.ArrowDown)
    }

    fun setAutoCompletionItems(items: Collection<String>) {
        field.setVariants(items)
        // A copy is kept because the popup chooser lists these strings, while the completion field
        // holds its own set.
        variants.let {
            // The list is cleared first so items from an earlier call don't linger.
            it.clear()
            it += items
        }
    }

    inner class SelectListener : ActionListener {
        override fun actionPerformed(e: ActionEvent?) {
            // The chooser is built from variants on each click, so items set after construction
            // appear the next time the button is pressed.
            JBPopupFactory.getInstance()
                .createPopupChooserBuilder(variants)
                .setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
                .setItemChosenCallback { text -> field.text = text }
                .setMinSize(Dimension(width, -1))
                .createPopup()
                .showUnderneathOf(this@TextFieldWithAutoCompletionWithPopupButton)
        }
    }

    override fun setText(text: String?) {
        // A null value becomes an empty string, so the field is never given null.
        field.text = text.orEmpty()
    }

    override fun getText(): String = field.text

    override fun getProvider(): TextCompletionProvider = field.provider

    companion object {
        /**
         * Each call builds a new provider that starts with no variants.
         */
        fun getDefaultProvider() = object : TextFieldWithAutoCompletion.StringsCompletionProvider(
            emptyList<String>(),
            null
        ) {
            // CamelHumpMatcher lets a prefix match capitals inside a variant, so "fB" can match
            // "fooBar"; false turns off case-sensitive matching of the first letter.
            override fun createPrefixMatcher(prefix: String): PrefixMatcher {
                return CamelHumpMatcher(prefix, false)
            }
        }

        fun createTextFieldWithAutoCompletion(
            project: Project,
            editorCustomizer: (EditorEx) -> Unit
        ) = object : STextFieldWithAutoCompletion<String>(
            project,
            getDefaultProvider(),
            false,
            null
        ) {
            // Runs the caller's customizer on each editor the field creates, after the default
            // setup.
            override fun createEditor(): EditorEx {
                val editor = super.createEditor()
                editorCustomizer(editor)
                return editor
            }
        }
    }
}
