/*
 * Disposable settings part that builds a Swing component; onModelUpdated does nothing unless
 * overridden.
 */
package com.telsaria.ampsbb.delegate.ui

import com.intellij.openapi.Disposable
import javax.swing.JComponent

interface DelegateClassSettingsComponent : Disposable {
    fun createComponent(): JComponent
    fun onModelUpdated(updatedModel: Any?) {}
}
