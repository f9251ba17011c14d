/*
 * Carries the inputs for creating an init change log as a ChangeLogCreationInfo. It pairs source
 * and target database properties with a data source and a properties prefix.
 */
package com.telsaria.ampsbb.structure.configuration.jpa

import com.telsaria.ampjpb.liquibase.action.ChangeLogCreationInfo
import com.telsaria.ampjpb.liquibase.action.DiffChangeLogCreationDialog
import com.telsaria.ampjpb.liquibase.action.DiffScope
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.model.dbprop.DbProperties

class InitScriptModel(
        val dataSource: AbstractRdbmsStore?,
        val propertiesPrefix: String?,
        override val sourceDbProperties: DbProperties?,
        override val sourceDiffType: DiffChangeLogCreationDialog.DiffType,
        override val targetDbProperties: DbProperties?,
        override val persistenceUnitName: String?,
        override val diffScope: DiffScope
) : ChangeLogCreationInfo {
    /**
     * Fixed to true, so every consumer of this info treats it as an init run.
     */
    override val isInit: Boolean
        get() = true
    /**
     * Stores no value of its own and returns whatever the interface's default implementation
     * yields.
     */
    override val persistenceUnitModuleName: String?
        get() = super.persistenceUnitModuleName
}
