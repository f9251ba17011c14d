/*
 * Base class for settings panels that tracks a single modified flag. Subclasses attach the shared
 * listeners to their inputs and implement loading and saving.
 */
package com.telsaria.ampjpb.ui.settings.db

import com.telsaria.ampintellij.ui.DocumentAdapter
import com.intellij.openapi.project.Project

import java.awt.event.ActionListener

import javax.naming.ConfigurationException
import javax.swing.JPanel
import javax.swing.event.DocumentListener

abstract class LiquibasePanel(val project: Project) : JPanel() {
    protected var modified = false
    protected var modifyListener: ActionListener = ActionListener { modified = true }
    protected var documentListener: DocumentListener = DocumentAdapter {
        modified = true
    }

    open fun isModified(): Boolean = modified

    /**
     * Both apply and reset clear the flag only after the subclass has finished, so listener events
     * fired while loading do not leave the panel marked modified.
     */
    @Throws(ConfigurationException::class)
    fun apply() {
        saveToState()
        modified = false
    }

    fun reset() {
        loadFromState()
        modified = false
    }

    abstract fun loadFromState()

    abstract fun saveToState()
}
