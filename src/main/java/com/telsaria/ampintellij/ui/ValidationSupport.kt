/*
 * Reruns a validation callback every 300 ms while started, scheduled on an Alarm bound to the
 * parent disposable. startValidation queues the first run, and each run queues the next until
 * stopValidation clears the flag or the parent is disposed. Only results without a component are
 * passed to setErrorText. The text is cleared when there are no results or when every result has a
 * component.
 */
package com.telsaria.ampintellij.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Disposer
import com.intellij.util.Alarm

class ValidationSupport(
    private val validateAll: () -> List<ValidationInfo>,
    private val setErrorText: (String?) -> Unit,
    private val parentDisposable: Disposable
) {
    private val alarm = Alarm(parentDisposable)
    private var validationRunning = false

    fun startValidation() {
        // Repeated start calls don't create a second loop.
        if (validationRunning) return
        validationRunning = true
        alarm.cancelAllRequests()
        alarm.addRequest({ doValidation() }, 300)
    }

    private fun doValidation() {
        if (!Disposer.isDisposed(parentDisposable) && validationRunning) {
            val infos = validateAll()
            if (infos.isEmpty()) {
                setErrorText(null)
            } else {
                if (infos.none { it.component == null }) setErrorText(null)
                // With several component-less results, the last one's message is the one left
                // showing.
                for (info in infos) {
                    if (info.component == null) {
                        setErrorText(info.message)
                    }
                }
            }
            alarm.addRequest({ doValidation() }, 300)
        }
    }

    fun stopValidation() {
        if (!validationRunning) return
        validationRunning = false
        alarm.cancelAllRequests()
    }

    /**
     * Runs validateAll directly and counts results tied to a component too, unlike the error text.
     */
    fun hasErrors(): Boolean {
        return validateAll().isNotEmpty()
    }
}
