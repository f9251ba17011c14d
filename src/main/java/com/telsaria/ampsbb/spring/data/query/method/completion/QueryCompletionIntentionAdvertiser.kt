/*
 * Shows a hint after query-method completion ends. When a lookup popup closes in an editor flagged
 * as having query-method completion in progress, the flag is cleared and, if the registry option
 * is on, a tooltip is scheduled 500 ms later. The tooltip tells the user to call the
 * intention-actions shortcut to declare the method. One alarm instance is shared across calls, so
 * each new schedule replaces any pending one.
 */
package com.telsaria.ampsbb.spring.data.query.method.completion

import com.telsaria.ampintellij.CommonIcons
import com.intellij.codeInsight.lookup.Lookup
import com.intellij.codeInsight.lookup.LookupManager
import com.intellij.codeInsight.lookup.LookupManagerListener
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.GotItTooltip
import com.intellij.util.Alarm

class QueryCompletionIntentionAdvertiser : LookupManagerListener {

    private val gotItTooltipAlarm = Alarm()

    private val isEnableTooltip: Boolean
        get() = Registry.`is`("com.telsaria.amplicode.queryMethodCompletion.showGotIt")
    private val isInfiniteTooltip: Boolean
        get() = Registry.`is`("com.telsaria.amplicode.queryMethodCompletion.infiniteGotIt")

    override fun activeLookupChanged(oldLookup: Lookup?, newLookup: Lookup?) {
        // Reacts only when a lookup closes (old present, new absent), not when one opens or is
        // replaced by another.
        if (oldLookup != null && newLookup == null) {
            ReadAction.run<Nothing> {
                val editor = oldLookup.editor
                if (editor.isQueryMethodCompletionInProgress) {
                    scheduleGotItTooltip(editor)
                }
                // The flag is reset after every close, so a later unrelated lookup in the same
                // editor does not trigger the hint.
                editor.isQueryMethodCompletionInProgress = false
            }
        }
    }

    private fun scheduleGotItTooltip(editor: Editor) {
        if (!isEnableTooltip) return
        // Cancelling first means several quick closes produce at most one pending tooltip.
        gotItTooltipAlarm.cancelAllRequests()
        gotItTooltipAlarm.addRequest({
            showGotItTooltip(editor)
        }, 500)
    }

    private fun showGotItTooltip(editor: Editor) {
        // Skips the hint if another lookup opened during the 500 ms delay.
        if (LookupManager.getActiveLookup(editor) != null) return
        if (editor.isDisposed || editor.isViewer) {
            return
        }
        val shortcut = KeymapUtil.getFirstKeyboardShortcutText("ShowIntentionActions")
        // The tooltip id equals the registry key; with the infinite option the show count is
        // Int.MAX_VALUE, otherwise it is 1.
        val tooltip = GotItTooltip(
                "com.telsaria.amplicode.queryMethodCompletion.showGotIt",
                "Call quick fix ($shortcut) to declare the method."
        )
                .withShowCount(if (isInfiniteTooltip) Int.MAX_VALUE else 1)
                .withIcon(CommonIcons.PluginIcon)

        val contentComponent = editor.contentComponent
        // Anchor the tooltip just below the caret line
        tooltip
                .show(contentComponent, { _, _ ->
                    val caretOffset = editor.caretModel.primaryCaret.offset
                    // The caret offset is read inside the point provider rather than captured when
                    // the request was scheduled.
                    val position = editor.offsetToVisualPosition(caretOffset)
                    val point = editor.visualPositionToXY(position)
                    point.translate(0, editor.lineHeight)
                    point
                })
    }

}
