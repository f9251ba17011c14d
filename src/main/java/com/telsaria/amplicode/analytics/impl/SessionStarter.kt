/*
 * When the IDE frame is created, this initializes the session state, starts the session sender and
 * attaches caret and scroll listeners to every editor.
 */
package com.telsaria.amplicode.analytics.impl

import com.intellij.ide.AppLifecycleListener
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.EditorFactory

class SessionStarter : AppLifecycleListener {

    override fun appFrameCreated(commandLineArgs: List<String>) {
        SessionHolder.getInstance() //initializing session holder and plugin session ID
        val sessionSender = SessionSender.getInstance()
        sessionSender.start()
        addCaretPositionTracker(sessionSender)
    }

    fun addCaretPositionTracker(parentDisposable: Disposable) {
        val tracker = CaretPositionTracker()

        // The multicaster delivers events from all editors. Both listeners are removed when
        // parentDisposable, here the sender, is disposed.
        EditorFactory.getInstance().eventMulticaster.addCaretListener(tracker, parentDisposable)
        EditorFactory.getInstance().eventMulticaster.addVisibleAreaListener(EditorScrollListener(), parentDisposable)
    }
}
