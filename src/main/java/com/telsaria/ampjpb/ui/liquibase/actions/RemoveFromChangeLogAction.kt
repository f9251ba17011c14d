/*
 * Remove action that passes false to AbstractRemoveAction with the general remove icon; its
 * caption can be overridden.
 */
package com.telsaria.ampjpb.ui.liquibase.actions

import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.intellij.icons.AllIcons

open class RemoveFromChangeLogAction(caption: String = LiquibaseResourceBundle.message("remove.from.change.log")) :
    AbstractRemoveAction(caption, false, AllIcons.General.Remove)
