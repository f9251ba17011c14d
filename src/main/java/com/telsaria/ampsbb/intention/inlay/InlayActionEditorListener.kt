/*
 * Shows a clickable icon inlay at the caret once the caret or document has stayed still for a
 * delay, and opens a menu of generate actions when the icon is pressed. Caret and document events
 * go through showLater, which clears the current inlay and restarts a one-shot timer. When the
 * timer fires, Listener checks inside a read action that the project is indexed, that the element
 * and caret position suit, and that at least one generate action applies; only then does addInline
 * build the inlay. The single application-level instance holds one timer, one inlay and one popup,
 * and clean clears all three, so each new event replaces the previous inlay.
 */
package com.telsaria.ampsbb.intention.inlay

import com.telsaria.ampintellij.CommonIcons
import com.telsaria.ampintellij.ui.editor.presentation.scalePresentationRenderer
import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampintellij.util.swing.x
import com.telsaria.ampjpb.flyway.FlywayHelper
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.LiquibaseConstant
import com.telsaria.ampjpb.util.getContainingClass
import com.telsaria.ampjpb.util.psiFile
import com.telsaria.ampjpb.util.isClass
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorCustomElementRenderer
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.startOffset
import com.intellij.psi.xml.XmlFile
import com.intellij.util.application
import com.intellij.util.ui.TimerUtil

import java.awt.event.ActionEvent
import java.awt.event.ActionListener

import javax.swing.Timer

@Service(Service.Level.APP)
class InlayActionEditorListener : CaretListener, DocumentListener, Disposable {

    /**
     * Pending one-shot timer, replaced on each showLater call.
     */
    private var timer: Timer? = null
    /**
     * Popup opened from the inlay; while it is visible, caret moves are ignored.
     */
    private var currentMenuPopup: JBPopup? = null
    /**
     * The inlay currently shown, disposed by clean.
     */
    private var inlineElement: Inlay<EditorCustomElementRenderer>? = null
    /**
     * Looked up once when the service is created and reused for every suitability check and popup.
     */
    private val generateActions = with(InlayUtils) { ActionManager.getInstance().getAllTelsariaGenerateActions() }

    companion object {
        fun getInstance(): InlayActionEditorListener =
            application.service<InlayActionEditorListener>()
    }

    override fun caretPositionChanged(event: CaretEvent) {
        // Without this return, showLater would call clean and cancel the open menu.
        if (currentMenuPopup?.isVisible == true) return
        val editor = event.editor
        if (!InlayUtils.isSuitableEditor(editor)) {
            return
        }
        showLater(editor)
    }

    override fun documentChanged(event: DocumentEvent) {
        // A document event carries no editor, so one is looked up; when none is found the event is
        // dropped.
        val editor = EditorUtils.findEditor(event)
        if (editor == null || !InlayUtils.isSuitableEditor(editor)) return

        showLater(editor)
    }

    /**
     * Delay is in milliseconds; the default waits one second after the last event.
     */
    fun showLater(editor: Editor, delay: Int = 1000) {
        // Stops the previous timer and removes the old inlay, so at most one timer is pending.
        clean()
        timer = TimerUtil.createNamedTimer("Show Amplicode inlay action", delay, Listener(editor)).also {
            // Fires once; a new event must call showLater again.
            it.isRepeats = false
            it.start()
        }
    }

    private inner class Listener(val editor: Editor) : ActionListener {
        override fun actionPerformed(e: ActionEvent?) {
            // Removes any stale inlay before a new one may be added.
            clean()
            val project = editor.project ?: return
            // In dumb mode indexes are unavailable, so the PSI checks below are skipped.
            if (project.isDisposed || DumbService.isDumb(project)) {
                return
            }

            runReadAction {
                val psiFile = editor.psiFile ?: return@runReadAction
                val caretOffset = editor.caretModel.offset
                val psiElement = tryFindElement(editor, caretOffset, psiFile) ?: return@runReadAction

                if (!isSuitableElement(psiElement)) {
                    return@runReadAction
                }

                if (!isSuitablePosition(psiElement, caretOffset)) {
                    return@runReadAction
                }

                // No inlay is shown when none of the generate actions applies to the editor's data
                // context.
                if (with(InlayUtils) { generateActions.filterSuitable(
                        EditorUtils.getDataContext(editor)
                    ) }.isEmpty()) {
                    return@runReadAction
                }

                addInline(editor, psiElement)
            }
        }
    }

    private fun tryFindElement(editor: Editor, offset: Int, psiFile: PsiFile):PsiElement? {
        var psiElementCaretOffset = offset
        // in sql scripts inlay will be near first char on next line after file end (especially after pressing enter)
        if (editor.document.textLength == offset && FlywayHelper.isSqlFile(psiFile)) {
            // For example, a caret at 120 in a 120-character file looks up the element at 119.
            psiElementCaretOffset = offset - 1
        }
        return EditorUtils.findElementAt(editor, psiElementCaretOffset)
    }

    private fun addInline(editor: Editor, psiElement: PsiElement) {
        val project = editor.project ?: return
        // The renderer is scaled to the editor; pressing the icon calls the popup factory below,
        // which returns the popup to show.
        val renderer = scalePresentationRenderer(editor) {
            showPopupOnPressed(
                lineCentered(
                    inset(
                        container(
                            icon(CommonIcons.InlayAction),
                            padding = x(left = 6, right = 6),
                            background = editor.colorsScheme.getColor(
                                DefaultLanguageHighlighterColors.INLINE_REFACTORING_SETTINGS_DEFAULT
                            )
                        ),
                        left = 3, right = 3
                    )
                ),
                popupFactory@ {

                    // The place is worked out from the element's file each time the icon is
                    // pressed, then reported with an open event.
                    val eventPlace = getEventPlace(psiElement)
                    InlayUtils.sendEvent(project, eventPlace, "open")

                    // Cancels an earlier popup so that only one menu is open at a time.
                    if (currentMenuPopup != null) {
                        currentMenuPopup!!.cancel()
                    }
                    val popup = InlayUtils.createMenuPopup(
                        project, editor, generateActions, eventPlace
                    ) {
                        clean()
                    }
                    if (popup != null) {
                        currentMenuPopup = popup
                    }
                    popup
                }
            )
        }

        application.invokeLater {
            // Inlay changes run in a later UI task, outside the read action, at the caret offset
            // current at that moment; the inlay relates to the text before it and gets the highest
            // priority.
            inlineElement = editor.inlayModel.addInlineElement(
                editor.caretModel.offset,
                true,
                Int.MAX_VALUE,
                renderer
            )
        }
    }

    /**
     * Whitespace qualifies only in a Liquibase changelog with at least one child tag, or inside a
     * class that counts as an entity; every other element is decided by the registered supporters.
     */
    private fun isSuitableElement(psiElement: PsiElement?): Boolean {
        return when (psiElement) {
            null -> {
                false
            }

            is PsiWhiteSpace -> {
                val parent = psiElement.parent
                val psiFile = parent.containingFile
                isNotEmptyLiquibase(psiFile) ||
                        (parent.isClass() && EntityUtil.isEntityNonStrict(parent.getContainingClass()))
            }

            else -> {
                InlayActionSupporter.isSuitableElementForInlay(psiElement)
            }
        }
    }

    private fun isNotEmptyLiquibase(psiFile: PsiFile?):Boolean {
        if (psiFile is XmlFile && LiquibaseConstant.isLiquibaseChangeLog(psiFile)) {
            // A changelog with no root tag or no subtags gives false.
            val changeSets = psiFile.rootTag?.subTags
            if (!changeSets.isNullOrEmpty()) {
                return true
            }
        }
        return false
    }

    private fun isSuitablePosition(psiElement: PsiElement, caretOffset: Int): Boolean {
        val psiElementText = psiElement.text
        // Caret position as an index into psiElementText; an element starting at 40 with the caret
        // at 43 gives 3.
        val relativeOffset = caretOffset - psiElement.startOffset

        val psiFile = psiElement.containingFile
        return if (FlywayHelper.isSqlFile(psiFile)) {
            // A SQL file that holds only whitespace never gets an inlay.
            if (psiFile.text.all { it.isWhitespace() }) return false
            when {
                with(InlayUtils) { psiElementText.isBetweenNewLines(relativeOffset) } -> true

                // Accepts a caret with a newline before it and nothing but whitespace after it.
                with(InlayUtils) { psiElementText.hasNewLineBeforeOffset(relativeOffset) } &&
                        psiElementText.substring(relativeOffset).all { it.isWhitespace() } -> {
                    // remaining psiElementText after cursor has only spaces and line breaks
                    true
                }

                with(InlayUtils) { psiElementText.hasNewLineAfterOffset(relativeOffset) } -> {
                    // chunk of psiElementText before cursor has only spaces and line breaks
                    psiElementText.substring(0, relativeOffset).all { it.isWhitespace() }
                }

                else -> false
            }
        } else {
            return with(InlayUtils) { psiElementText.isBetweenNewLines(relativeOffset) }
        }
    }

    /**
     * The timer stops at once, while disposing the inlay and cancelling the popup happen in a
     * later UI task.
     */
    fun clean() {
        timer?.stop()

        application.invokeLater {
            inlineElement?.dispose()
            currentMenuPopup?.cancel()
        }
    }

    private fun getEventPlace(psiElement: PsiElement):EventPlace {
        val psiFile = psiElement.containingFile
        // Liquibase is checked before SQL, and every other file counts as JPA_ENTITY, so UNKNOWN
        // is never returned here.
        return if (LiquibaseConstant.isLiquibaseChangeLog(psiFile)) {
            EventPlace.LIQUIBASE
        } else if (FlywayHelper.isSqlFile(psiFile)) {
            EventPlace.FLYWAY
        } else {
            EventPlace.JPA_ENTITY
        }
    }

    /**
     * Disposing the service clears its timer, inlay and popup.
     */
    override fun dispose() {
        clean()
    }
}
