/*
 * Describes the inputs for a diff changelog: source and target database properties, source diff
 * type, persistence unit and scope.
 */
package com.telsaria.ampjpb.liquibase.action

import com.telsaria.ampjpb.model.dbprop.DbProperties

interface ChangeLogCreationInfo {
    val sourceDbProperties: DbProperties?
    val sourceDiffType: DiffChangeLogCreationDialog.DiffType
    val targetDbProperties: DbProperties?
    val persistenceUnitName: String?
    val persistenceUnitModuleName: String?
        get() = null
    val diffScope: DiffScope
    val isInit: Boolean
        get() = false
}
