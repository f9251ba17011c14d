/*
 * Shows a "Logs" tab for a Helm node, backed by a logs panel that is created lazily on first use.
 * Each logging handler is registered with the tab as its disposable parent, so the handler is
 * disposed together with the tab.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.tabs

import com.telsaria.ampintellij.kubernetes.helm.view.nodes.HelmNode
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.remoteServer.impl.runtime.log.LoggingHandlerBase

import java.util.concurrent.atomic.AtomicBoolean

import javax.swing.JComponent

open class HelmLogTab<T : HelmNode>(
    tabManager: HelmNodeTabManager,
    node: T,
    override val isCloseable: Boolean = false
) : HelmNodeTab<T>(tabManager, node, 0), Disposable {

    private val isDisposed = AtomicBoolean(false)
    val myLogsPanel: HelmLogsPanel by lazy { HelmLogsPanel() }
    override val title: String = "Logs"

    override fun createComponent(): JComponent {
        return myLogsPanel.mainPanel
    }

    fun setLoggingHandler(loggingHandler: LoggingHandlerBase) {
        // Once dispose() has run, later handlers are ignored, so none is registered under a
        // disposed tab.
        if (isDisposed.get()) return
        Disposer.register(this, loggingHandler)
        myLogsPanel.setLoggingHandler(loggingHandler)
    }

    override fun dispose() {
        isDisposed.set(true)
    }

}
