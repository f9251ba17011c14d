/*
 * Supplies RemoveChangesActionGroup with a Flyway versioned-migration title and adds no behaviour
 * of its own.
 */
package com.telsaria.ampjpb.flyway.ui.action

import com.telsaria.ampjpb.msg.FlywayResourceBundle
import com.telsaria.ampjpb.ui.liquibase.actions.RemoveChangesActionGroup

class RemoveFromVersionedMigrationActionGroup : RemoveChangesActionGroup(FlywayResourceBundle.message("remove.from.versioned.migration"))
