/*
 * Diff-changes palette item bound to a fixed Flyway diff action ID.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway

import com.telsaria.ampjpb.ui.toolwindow.palette.item.DiffChangesItem

class FlywayDiffChangeItem : DiffChangesItem() {

    override val diffActionId
        get() = "com.telsaria.ampjpb.createDiffFlywayAction"
}
