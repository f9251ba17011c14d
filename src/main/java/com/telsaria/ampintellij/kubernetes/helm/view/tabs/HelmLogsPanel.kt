/*
 * Shows one logging handler's console in a Swing panel, with a vertical toolbar of that console's
 * actions on the right. setLoggingHandler is the entry point: it swaps the wrapped console,
 * rebuilds the toolbar through replaceToolbar and createActionGroup, and disposes the previous
 * handler last. ConsoleWrapperPanel ties the shown component to its handler's lifetime, so
 * disposing a handler also removes its component from the wrapper on the event dispatch thread.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.tabs

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.util.Disposer
import com.intellij.remoteServer.impl.runtime.log.LoggingHandlerBase
import com.intellij.remoteServer.impl.runtime.log.LoggingHandlerImpl
import com.intellij.ui.AppUIUtil
import java.awt.BorderLayout
import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.JPanel

class HelmLogsPanel {

    private var myHandler: LoggingHandlerBase? = null
    private var myConsole: ConsoleWrapperPanel? = null
    private var myLogToolbar: JComponent? = null
    private var myToolbarActions: ActionGroup? = null
    /**
     * Focus requests are forwarded to the current handler's component when there is one, otherwise
     * they go to the panel itself.
     */
    private val myMainPanel: JPanel = object : JPanel(BorderLayout()) {
        override fun requestFocus() {
            val component = myHandler?.component
            if (component != null) {
                component.requestFocus()
            } else {
                super.requestFocus()
            }
        }
    }

    init {
        myMainPanel.preferredSize = Dimension(500, 200)
    }

    val mainPanel: JPanel get() = myMainPanel

    val toolbarActionGroup: ActionGroup? get() = myToolbarActions

    /**
     * Returns false and changes nothing when the same handler is passed again, and true after a
     * swap.
     */
    fun setLoggingHandler(handler: LoggingHandlerBase): Boolean {
        if (myHandler == handler) {
            return false
        }
        val handlerToDispose = myHandler
        myHandler = handler

        if (myConsole != null) {
            myMainPanel.remove(myConsole)
            myConsole = null
        }
        val console = ConsoleWrapperPanel(handler)
        myMainPanel.add(console, BorderLayout.CENTER)
        myConsole = console

        replaceToolbar()
        myMainPanel.revalidate()
        // The old handler is disposed only after the new console and toolbar are in place, and its
        // ConsoleWrapperPanel has already been removed from the main panel above.
        if (handlerToDispose != null) {
            Disposer.dispose(handlerToDispose as Disposable)
        }
        return true
    }

    private fun replaceToolbar() {
        if (myLogToolbar != null) {
            myMainPanel.remove(myLogToolbar)
            myLogToolbar = null
        }
        val handler = myHandler ?: return

        val actionGroup = createActionGroup(handler)

        // The false argument asks for a vertical toolbar, which is placed on the east side;
        // targetComponent lets its actions take their data context from the handler's component.
        val toolbar = ActionManager.getInstance().createActionToolbar("HelmLogsPanelToolbar", actionGroup, false)
        toolbar.targetComponent = handler.component
        myMainPanel.add(toolbar.component, BorderLayout.EAST)
        myLogToolbar = toolbar.component
        myToolbarActions = actionGroup
    }

    private fun createActionGroup(handler: LoggingHandlerBase): ActionGroup {
        // Only a LoggingHandlerImpl supplies console actions; any other handler gets an empty
        // group and so an empty toolbar.
        val actions: Array<AnAction> = if (handler is LoggingHandlerImpl) {
            handler.console.createConsoleActions()
        } else {
            arrayOf()
        }
        val actionGroup = DefaultActionGroup()
        actionGroup.addAll(*actions)
        return actionGroup
    }

    class ConsoleWrapperPanel(val handler: LoggingHandlerBase) : JPanel(BorderLayout()) {
        private var myComponent: JComponent? = handler.getComponent()

        init {
            add(myComponent, BorderLayout.CENTER)
            // Detach the handler's component once the handler is disposed
            Disposer.register(handler as Disposable, Disposable {
                // Setting the field to null after scheduling the removal makes any later run of
                // this callback do nothing.
                if (myComponent != null) {
                    val componentToRemove = myComponent
                    AppUIUtil.invokeOnEdt { remove(componentToRemove) }
                    myComponent = null
                }
            })
        }
    }
}
