/*
 * Declares the versioned-migration action by reusing AddChangeLogAction with text from the Flyway
 * message bundle.
 */
package com.telsaria.ampjpb.flyway.ui.action

import com.telsaria.ampjpb.msg.FlywayResourceBundle
import com.telsaria.ampjpb.ui.liquibase.actions.AddChangeLogAction

class AddVersionedMigrationAction : AddChangeLogAction(FlywayResourceBundle.message("add.versioned.migration"))
