/*
 * Base for Java and Kotlin feature suggesters that show at most one balloon per editor and limit
 * each suggester to one showing per minSuggestingIntervalDays. Subclasses build suggestions with
 * createSuggestion, whose CustomSuggestion shows a balloon on the UI thread, registers an
 * analytics event and stores the show time in AmplicodeFeatureSuggesterStateComponent;
 * isSuggestionNeeded reads that time back. invokeLater defers the subclass's computation to a
 * non-blocking task in smart mode and activates the resulting CustomSuggestion on the UI thread.
 * The shared balloonKey marks an editor while its balloon is open.
 */
package com.telsaria.training.suggester

import com.telsaria.ampintellij.CommonIcons
import com.telsaria.ampintellij.ParentDisposable
import com.telsaria.ampintellij.ui.GotItComponentBuilder
import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampintellij.util.nonBlocking
import com.telsaria.amplicode.analytics.AmplicodeStatisticsEvents
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.register
import com.telsaria.training.TrainingMessageBundle
import com.telsaria.training.config.AmplicodeFeatureSuggesterStateComponent
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiEditorUtil
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.application
import com.intellij.util.concurrency.AppExecutorUtil

import java.awt.Point
import java.util.concurrent.TimeUnit

import com.intellij.openapi.ui.popup.LightweightWindowEvent

import training.featuresSuggester.CustomSuggestion
import training.featuresSuggester.Suggestion
import training.featuresSuggester.actions.Action
import training.featuresSuggester.actions.EditorAction
import training.featuresSuggester.actions.PsiAction
import training.featuresSuggester.suggesters.AbstractFeatureSuggester

abstract class AmplicodeFeatureSuggester: AbstractFeatureSuggester() {
    override val languages = listOf("JAVA", "kotlin")

    /**
     * isSuggestionNeeded compares elapsed time against this interval; for example, 14 days is
     * 1,209,600,000 ms.
     */
    override val minSuggestingIntervalDays: Int = 14

    override val enabledByDefault: Boolean = true

    /**
     * When non-null, createSuggestion adds a secondary button that opens this address in the
     * browser.
     */
    abstract val url: String?


    protected fun createSuggestion(
        editorSupplier: () -> Editor?,
        title: String,
        description: String,
        init: (GotItComponentBuilder.() -> Unit) = {}
    ): CustomSuggestion {
        // The body runs only when the suggestion is activated, and then it defers to the UI
        // thread. It stops early if there is no editor, the editor already shows a balloon, or the
        // editor has no project.
        return CustomSuggestion(id) {
            application.invokeLater {
                val editor = editorSupplier() ?: return@invokeLater
                if (editor.getUserData(balloonKey) != null) {
                    return@invokeLater
                }

                val project = editor.project ?: return@invokeLater
                val builder = GotItComponentBuilder {
                    description
                }

                builder.withHeader(title)
                builder.withButtonLabel("OK")
                builder.withIcon(CommonIcons.PluginIcon)

                url?.let {
                    builder.withSecondaryButton(TrainingMessageBundle.message("ballon.button.secondary.title")) {
                        BrowserUtil.browse(it)
                    }
                }

                // init is applied last, after the default header, button label, icon and optional
                // secondary button are set.
                init(builder)

                // Anchors at the top-right corner of the root pane, or of the content component
                // when it is not yet inside a root pane.
                val rootPane = editor.contentComponent.rootPane ?: editor.contentComponent
                val pane = RelativePoint(rootPane, Point(rootPane.width, 0))

                val balloon = builder.build(ParentDisposable.getInstance(project), { setShowCallout(false) })
                // The editor is marked before the balloon is shown, so a second activation sees
                // the mark and returns; the listener clears it on close so later balloons can
                // appear.
                editor.putUserData(balloonKey, balloon)
                balloon.addListener(object : JBPopupListener {
                    override fun onClosed(event: LightweightWindowEvent) {
                        editor.putUserData(balloonKey, null)
                    }
                })

                Event.register(AmplicodeStatisticsEvents.SMART_HINT, project, "id" to this.id, "type" to "show")

                // The time recorded here is what isSuggestionNeeded compares against the interval.
                AmplicodeFeatureSuggesterStateComponent.getInstance().updateSuggestionShownTime(id)
                balloon.show(pane, Balloon.Position.below)


            }
        }
    }

    /**
     * Overridden with no body; statistics are registered only when a balloon is actually shown in
     * createSuggestion.
     */
    override fun logStatisticsThatSuggestionIsFound(suggestion: Suggestion) {
    }

    protected fun isAvailableFor(psiElement: PsiElement): Boolean {
        if (!psiElement.isValid) {
            return false
        }

        val project = psiElement.project

        if (ComponentVisibilityFilter.isNotAcceptable(project)) {
            return false
        }
        return true
    }

    /**
     * Returns a CustomSuggestion that, on activation, computes the real suggestion off the UI
     * thread. A null or non-custom result shows nothing.
     */
    protected fun invokeLater(psiElement: PsiElement, action: (PsiElement) -> Suggestion?): Suggestion {
        return CustomSuggestion(id) {

            val project = psiElement.project
            // The task is cancelled when the project's ParentDisposable is disposed, and it waits
            // for smart mode. Coalescing by this suggester lets a newer run replace a pending one
            // from the same suggester.
            nonBlocking {
                // Validity is checked again here because the element can become invalid between
                // activation and execution.
                if (!isAvailableFor(psiElement)) {
                    return@nonBlocking null
                }

                action(psiElement)
            }
                    .expireWith(ParentDisposable.getInstance(project))
                    .inSmartMode(project)
                    .coalesceBy(this)
                    .finishOnUiThread(ModalityState.nonModal()) {
                        if (it is CustomSuggestion) {
                            it.activate()
                        }
                    }
                    .submit(AppExecutorUtil.getAppExecutorService())

        }
    }

    override fun isSuggestionNeeded(): Boolean {
        val lastTimeShown = AmplicodeFeatureSuggesterStateComponent.getInstance().getSuggestionLastShownTime(id)
        // Zero means the suggestion was never shown, so the first suggestion is always allowed.
        if (lastTimeShown == 0L) {
            return true
        }

        val delta = System.currentTimeMillis() - lastTimeShown
        // The comparison is strict: a suggestion shown exactly 14 days ago to the millisecond is
        // still blocked, and one millisecond later it is allowed.
        return delta > TimeUnit.DAYS.toMillis(minSuggestingIntervalDays.toLong())
    }


    /**
     * Editor actions carry their editor, and PSI actions look one up for their file, which may
     * find none. Any other action gives null, which makes createSuggestion's supplier skip
     * showing.
     */
    protected fun Action.findEditor(): Editor? {
        if (this is EditorAction) {
            return this.editor
        }

        if (this is PsiAction) {
            return PsiEditorUtil.findEditor(this.psiFile)
        }

        return null
    }

    companion object {
        /**
         * This key is shared by all subclasses, so an open balloon from any suggester blocks
         * balloons from the others in the same editor.
         */
        private val balloonKey: Key<Balloon> = Key.create("AMPLICODE_FEATURE_BALLON")
    }
}
