/*
 * Oracle template that adjusts the default user: when no user is set, hyphens in the name from the
 * base become underscores.
 */
package com.telsaria.ampsbb.jpa.datasource.editor

import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbtype.OracleType
import com.intellij.openapi.project.Project

internal class OracleTemplate<T : OracleType> constructor(
    dbType: T,
    project: Project
) : DbTemplateBase(dbType, project) {

    override fun getUser(dbProperties: DbProperties): String {
        val user = dbProperties.user
        return when {
            // E.g. a base name my-app becomes my_app; an explicitly entered user is returned
            // unchanged.
            user.isBlank() -> super.getUser(dbProperties).replace('-', '_')
            else -> super.getUser(dbProperties)
        }
    }

}
