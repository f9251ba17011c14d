/*
 * Collects settings through chained with-calls that return the executor itself; run then builds
 * the console, wires up the process and listeners, shows the tab and starts the process, so
 * settings made after run have no effect.
 */
package com.telsaria.ampjpb.liquibase.action

import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.TextConsoleBuilderFactory
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.execution.ui.RunContentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import java.awt.BorderLayout
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JPanel

/**
 * Shows a running process in the Run tool window: a console with the given filters, the title and
 * icon, listeners on the process and, when given, a button that runs it again.
 */
class JpaRunContentExecutor(private val project: Project, private val processHandler: ProcessHandler) {
    private var title = "Run"
    private var icon: Icon? = null
    private var rerun: (() -> Unit)? = null
    private val filters = mutableListOf<Filter>()
    private val listeners = mutableListOf<ProcessListener>()

    fun withTitle(title: String) = apply { this.title = title }

    fun withIcon(icon: Icon) = apply { this.icon = icon }

    fun withFilter(filter: Filter) = apply { filters += filter }

    fun withProcessAdapter(listener: ProcessListener) = apply { listeners += listener }

    fun withRerun(rerun: () -> Unit) = apply { this.rerun = rerun }

    fun run() {
        // Filters must be added before builder.console creates the console.
        val builder = TextConsoleBuilderFactory.getInstance().createBuilder(project)
        filters.forEach { builder.addFilter(it) }
        val console = builder.console
        console.attachToProcess(processHandler)
        // Listeners are attached before startNotify, so they receive the start event and all the
        // output.
        listeners.forEach { processHandler.addProcessListener(it) }

        val panel = JPanel(BorderLayout())
        panel.add(console.component, BorderLayout.CENTER)
        // When a rerun action is given, a button above the console calls it, and every click runs
        // the same action.
        rerun?.let { action ->
            panel.add(JButton("Rerun").apply { addActionListener { action() } }, BorderLayout.NORTH)
        }
        val descriptor = RunContentDescriptor(console, processHandler, panel, title, icon)
        // The console is disposed together with the descriptor when the tab is closed.
        Disposer.register(descriptor, console)
        RunContentManager.getInstance(project).showRunContent(DefaultRunExecutor.getRunExecutorInstance(), descriptor)
        // The process is started last, once the console and listeners are attached, so no early
        // output is lost.
        processHandler.startNotify()
    }
}
