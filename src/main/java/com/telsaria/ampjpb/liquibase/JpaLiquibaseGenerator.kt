/*
 * Generates Liquibase changes with enum lengths taken from processed attributes and constraint
 * names converted by the project's index case setting.
 */
package com.telsaria.ampjpb.liquibase

import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.db.ddl.AbstractLiquibaseGenerator
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.dbtype.DbType
import com.intellij.openapi.project.Project

class JpaLiquibaseGenerator(project: Project, dbType: DbType, context: LiquibaseGenerationContext)
    : AbstractLiquibaseGenerator(project, dbType, context) {

    /**
     * Implementation of this method using the default value from processing of ampjpb plugin
     */
    override fun getEnumAttributeLength(attribute: EntityAttribute): Int? {
         // Only STRING enums get a length: the processed length, or the default when none was
         // processed; other enums get null.
         return if (attribute.enumType === EntityAttribute.EnumType.STRING)
             attribute.processedLength ?: EntityAttribute.DEFAULT_LENGTH
         else null
    }

    override fun generateConstraintName(prefix: String?, tableName: String, suffix: String?, columnNames: Collection<String>?): String {
        // The base name is passed through the configured case converter, and the result is cast to
        // String.
        return JpaPluginProjectConfig.getState(project).indexCase.converter
            .apply(super.generateConstraintName(prefix, tableName, suffix, columnNames)) as String
    }
}
