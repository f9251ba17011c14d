package com.telsaria.ampjpb.ui.liquibase

/**
 * Shared default settings instance used when a dialog is given none.
 */
val defaultPreviewDialogSettings = PreviewDialogSettings()
