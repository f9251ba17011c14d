/*
 * On every radio selection change, refreshes which settings groups are visible and shows or hides
 * the init script fields to match the create-init-scripts checkbox.
 */
package com.telsaria.ampsbb.facet.dbmigration

import com.telsaria.ampjpb.flyway.ui.RadioButtonPanel

import java.awt.event.ItemEvent

class DbMigrationSettingsPanelSelectionListener(
    private val settingsPanel: DbMigrationSettingsPanel
) : RadioButtonPanel.SelectionChangedListener {

    override fun selectionChanged(itemEvent: ItemEvent, selectedValue: Any?) {
        settingsPanel.updateVisibilityGroups()
        settingsPanel.dbInitVisibility(settingsPanel.createInitScriptsField.isSelected)
    }
}
