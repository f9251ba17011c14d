/*
 * Contract for one settings page: its component, dirty flag and commit.
 */
package com.telsaria.ampsbb.settings

import javax.swing.JComponent

interface SettingsSection {
    val panel: JComponent
    val changed: Boolean
    fun commit()
}
