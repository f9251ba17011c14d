/*
 * The same palette action as DiffChangesItem, but with the init icon and caption and the init
 * changelog action id.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle

open class InitChangesItem : DiffChangesItem(JpaIcons.Liquibase.InitLiquibaseChangelog) {

    override fun getCaption(): String = LiquibaseResourceBundle.message("init.ddl")

    override val diffActionId = "com.telsaria.ampjpb.createInitLiquibaseChangeLog"

}
