/*
 * Shows a clickable block hint in empty Liquibase XML changelogs and in whitespace-only files, and
 * offers generate actions from a popup. The platform gets a collector that walks the file's
 * elements. Each element passes registry, editor, project and indexing checks before
 * isSuitableElement decides whether it gets a hint. createPresentation builds the rounded
 * icon-and-text hint; pressing it logs an "open" event for the place chosen by getEventPlace and
 * opens the action menu. The disable callback removes this provider's block inlays by finding the
 * hint text in their renderer.
 */
package com.telsaria.ampsbb.intention.inlay

import com.telsaria.ampintellij.CommonIcons
import com.telsaria.ampintellij.ui.editor.presentation.scalePresentationRenderer
import com.telsaria.ampintellij.util.swing.x
import com.telsaria.ampjpb.flyway.FlywayHelper
import com.telsaria.ampjpb.util.LiquibaseConstant
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.codeInsight.hints.ChangeListener
import com.intellij.codeInsight.hints.FactoryInlayHintsCollector
import com.intellij.codeInsight.hints.ImmediateConfigurable
import com.intellij.codeInsight.hints.InlayHintsCollector
import com.intellij.codeInsight.hints.InlayHintsProvider
import com.intellij.codeInsight.hints.InlayHintsSink
import com.intellij.codeInsight.hints.NoSettings
import com.intellij.codeInsight.hints.SettingsKey
import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.DumbService
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.endOffset
import com.intellij.psi.util.startOffset
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlText
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent

class LiquibaseInlayProvider : InlayHintsProvider<Any> {

    override val key = SettingsKey<Any>("liquibase.empty.generate.hint")
    override val name = SpringBundle.message("liquibase.empty.generate.hint.name")
    override val previewText: String? = null

    /**
     * Fetched once when the provider is created and reused by every popup.
     */
    private val generateActions = with(InlayUtils) { ActionManager.getInstance().getAllTelsariaGenerateActions() }
    /**
     * Also identifies this provider's own inlays when they are disabled, because the removal
     * filter looks for this text in each renderer's string.
     */
    private val hintText = SpringBundle.message("liquibase.empty.generate.hint.text")

    override fun getCollectorFor(file: PsiFile, editor: Editor, settings: Any, sink: InlayHintsSink): InlayHintsCollector {
        return object : FactoryInlayHintsCollector(editor) {
            /**
             * Returning false stops the walk and true continues it. A disabled registry flag, an
             * unsuitable editor or a disposed project ends the walk at once. Once a hint has been
             * added the walk also ends, so each pass adds at most one hint.
             */
            override fun collect(element: PsiElement, editor: Editor, sink: InlayHintsSink): Boolean {
                if (!InlayUtils.getEnableRegistry().asBoolean()) return false
                if (!InlayUtils.isSuitableEditor(editor)) return false
                if (element is PsiFile) return true
                val project = element.project
                if (project.isDisposed) return false
                // While indexing is running the element is skipped, but later elements are still
                // visited.
                if (DumbService.isDumb(project)) return true
                if (!isSuitableElement(element)) return true
                val psiFile = element.containingFile ?: return false
                val presentation = createPresentation(psiFile, editor, onDisable = {
                    // remove the hint blocks shown by this provider around the element
                    editor.inlayModel.getBlockElementsInRange(element.parent.startOffset, element.endOffset)
                        .filter { it.renderer.toString().contains(hintText) }
                        .forEach { it.dispose() }
                })

                // The block is anchored at the element's start with the highest priority; it is
                // shown above the line only for SQL files.
                sink.addBlockElement(element.startOffset, false, FlywayHelper.isSqlFile(psiFile), Int.MAX_VALUE, presentation)
                return false
            }
        }
    }


    /**
     * XmlText qualifies only if it spans a line break and the file is an empty Liquibase
     * changelog. Any other element qualifies if InlayActionSupporter accepts it and the whole file
     * is whitespace; a zero-length file passes, because all is true on an empty string.
     */
    internal fun isSuitableElement(psiElement: PsiElement?): Boolean {
        psiElement ?: return false
        val psiFile = psiElement.containingFile ?: return false

        return if (psiElement is XmlText) {
            psiElement.text.contains('\n') && isEmptyLiquibase(psiFile)
        } else {
            InlayActionSupporter.isSuitableElementForInlay(psiElement) && psiFile.text.all { it.isWhitespace() }
        }
    }

    /**
     * onDisable defaults to a no-op, so callers that omit it get a hint whose disable leaves
     * existing inlays in place.
     */
    internal fun createPresentation(psiFile: PsiFile, editor: Editor, onDisable: () -> Unit = {}): InlayPresentation {
        return scalePresentationRenderer(editor) {
            val content = seq(
                icon(CommonIcons.InlayAction),
                inset(text(hintText), left = 5, top = 3)
            )
            showPopupOnPressed(
                lineCentered(
                    inset(
                        container(
                            inset(content, left = 3, right = 3),
                            roundedCorners = 6 x 6,
                            background = editor.colorsScheme.getColor(DefaultLanguageHighlighterColors.INLINE_REFACTORING_SETTINGS_DEFAULT)
                        ),
                        left = 3, right = 3
                    )
                )
            ) {
                // The place is computed at click time, from the file as it is when the hint is
                // pressed.
                val eventPlace = getEventPlace(psiFile)
                InlayUtils.sendEvent(psiFile.project, eventPlace, "open")
                InlayUtils.createMenuPopup(psiFile.project, editor, generateActions, eventPlace, onDisable)
            }
        }.presentation
    }


    /**
     * The changelog check runs first, so a file that matches both checks is reported as LIQUIBASE.
     */
    private fun getEventPlace(psiFile: PsiFile): EventPlace {
        return when {
            LiquibaseConstant.isLiquibaseChangeLog(psiFile) -> EventPlace.LIQUIBASE
            FlywayHelper.isSqlFile(psiFile) -> EventPlace.FLYWAY
            else -> EventPlace.UNKNOWN
        }
    }

    /**
     * A changelog whose root tag has no child tags counts as empty. A missing root tag also
     * counts, because isNullOrEmpty treats null as empty.
     */
    private fun isEmptyLiquibase(psiFile: PsiFile): Boolean {
        return when (psiFile) {
            is XmlFile -> LiquibaseConstant.isLiquibaseChangeLog(psiFile) && psiFile.rootTag?.subTags.isNullOrEmpty()
            else -> false
        }
    }

    /**
     * The provider has no settings.
     */
    override fun createSettings() = NoSettings()

    /**
     * The configurable shows only an empty panel.
     */
    override fun createConfigurable(settings: Any): ImmediateConfigurable = object : ImmediateConfigurable {
        override fun createComponent(listener: ChangeListener): JComponent = panel {
        }
    }
}
