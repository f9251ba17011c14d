/*
 * Describes a JDBC-backed user store: data source, migration model, role prefix, key, authority
 * and group flags, an optional cache bean and seed users.
 */
package com.telsaria.ampsbb.security.userstorage

import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.jpa.datasource.SpringDataSource
import com.telsaria.ampsbb.structure.configuration.jpa.DbMigrationModel

/**
 * By default init scripts are created and authorities enabled but groups not; data source,
 * migration model and cache start null.
 */
class JdbcUserStorageModel(
        var dataSource: SpringDataSource? = null,
        var createInitScripts: Boolean = true,
        var migrationModel: DbMigrationModel? = null,
        var rolePrefix: String = "",
        var usernameBasedPrimaryKey: Boolean = false,
        var enableAuthorities: Boolean = true,
        var enableGroups: Boolean = false,
        var userCache: BeanCreatorModel? = null,
        var defaultUsers: List<PredefinedUserModel> = listOf()
): UserStorageModel()
