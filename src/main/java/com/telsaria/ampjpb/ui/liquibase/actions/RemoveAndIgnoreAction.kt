/*
 * Remove action that passes true to AbstractRemoveAction, with the ignore-file icon and its own
 * caption.
 */
package com.telsaria.ampjpb.ui.liquibase.actions

import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.intellij.icons.AllIcons

class RemoveAndIgnoreAction : AbstractRemoveAction(
    LiquibaseResourceBundle.message("remove.and.ignore"),
    true,
    AllIcons.Vcs.Ignore_file
)
