package com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway

import com.telsaria.ampjpb.ui.toolwindow.palette.item.InitChangesItem

/**
 * Init-changes palette item bound to a fixed Flyway init action ID.
 */
class FlywayInitChangeItem: InitChangesItem() {

    override val diffActionId
        get() = "com.telsaria.ampjpb.createInitFlywayAction"
}
