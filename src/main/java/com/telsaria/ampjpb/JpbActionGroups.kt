/*
 * Compile-time string constants naming action groups. Each value is the package name plus a dotted
 * or camel-case suffix, so it can be used wherever a constant expression is required.
 */
package com.telsaria.ampjpb

object JpbActionGroups {
    const val STRUCTURE_VIEW_NEW = "com.telsaria.ampjpb.structure.new"
    /**
     * This is the STRUCTURE_VIEW_NEW id with ".noSeparator" appended, which makes it a distinct
     * group id.
     */
    const val STRUCTURE_VIEW_NEW_NO_SEPARATOR = "com.telsaria.ampjpb.structure.new.noSeparator"

    const val PREVIEW_DIALOG = "com.telsaria.ampjpb.previewDialogActionGroup"
    const val STRUCTURE_VIEW_POPUP = "com.telsaria.ampjpb.structure.popup"
    const val STRUCTURE_VIEW_TOOLBAR = "com.telsaria.ampjpb.structure.toolbar"
    const val FLYWAY_PREVIEW_DIALOG = "com.telsaria.ampjpb.flywayPreviewDialogActionGroup"
    const val DDL_BY_ENTITIES_PREVIEW_DIALOG = "com.telsaria.ampjpb.ddlPreviewDialogActionGroup"
}
