/*
 * Holds the on/off switches and the allowed save types and danger levels for a preview dialog, as
 * one immutable value with defaults. Callers can change single options through the data-class
 * copy.
 */
package com.telsaria.ampjpb.ui.liquibase

import com.telsaria.ampjpb.config.LiquibaseChange

/**
 * Every Boolean option defaults to true except withDbms. Save types default to File and Scratch,
 * and all three danger levels are allowed by default.
 */
data class PreviewDialogSettings(
        val includeSettingsEnabled: Boolean = true,
        val fileTypeSettingsEnabled: Boolean = true,
        val availableSaveTypes: Collection<ChangeLogModel.SaveType> = listOf(ChangeLogModel.SaveType.File, ChangeLogModel.SaveType.Scratch),
        val withContexts: Boolean = true,
        val withDbms: Boolean = false,
        val withLabels: Boolean = true,
        val withDnD: Boolean = true,
        val changeSetEditingAllowed: Boolean = true,
        val supportedDangerLevels: Collection<LiquibaseChange.DangerLevel> = listOf(
            LiquibaseChange.DangerLevel.SAFE,
            LiquibaseChange.DangerLevel.CAUTION,
            LiquibaseChange.DangerLevel.DANGER
        )
)
