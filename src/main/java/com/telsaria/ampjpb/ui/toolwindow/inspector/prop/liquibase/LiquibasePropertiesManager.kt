/*
 * Gives project-scoped access to Liquibase property handling and holds shared constants. The
 * service itself keeps only its project and is fetched through getInstance. The descriptor array
 * and the type-name constants sit in the companion object, so one copy serves every project.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase

import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.descriptor.LiquibaseBooleanExprDescriptor
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.descriptor.LiquibaseColumnTypeDescription
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.descriptor.LiquibaseContextDescriptor
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.descriptor.LiquibaseDbmsDescriptor
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.descriptor.LiquibaseFileNameDescriptor
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.descriptor.LiquibaseLabelsDescriptor
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.descriptor.LiquibasePropertyDescriptor
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.descriptor.LiquibaseSequenceNameDescriptor
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.descriptor.SchemaNameDescriptor
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.descriptor.TableColumnNameDescriptor
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.descriptor.TableColumnNamesDescriptor
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.descriptor.TableNameDescriptor
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class LiquibasePropertiesManager(val project: Project) {
    companion object {
        /**
         * Resolves the per-project instance from the IntelliJ service container, which creates it
         * on the first request for that project.
         */
        @JvmStatic
        fun getInstance(project: Project): LiquibasePropertiesManager = project.service()

        /**
         * Eleven descriptor instances, created once with the companion object and shared by every
         * project, in the order listed here.
         */
        val PROPERTY_DESCRIPTORS: Array<LiquibasePropertyDescriptor> = arrayOf(
            TableNameDescriptor(),
            TableColumnNameDescriptor(),
            LiquibaseFileNameDescriptor(),
            TableColumnNamesDescriptor(),
            LiquibaseContextDescriptor(),
            LiquibaseLabelsDescriptor(),
            LiquibaseDbmsDescriptor(),
            LiquibaseBooleanExprDescriptor(),
            LiquibaseColumnTypeDescription(),
            LiquibaseSequenceNameDescriptor(),
            SchemaNameDescriptor()
        )

        /**
         * XML Schema built-in type names for the string, boolean, integer and long kinds.
         */
        const val XSD_STRING_TYPE = "xsd:string"
        const val XSD_BOOLEAN_TYPE = "xsd:boolean"
        const val XSD_INTEGER_TYPE = "xsd:integer"
        const val XSD_LONG_TYPE = "xsd:long"

        /**
         * Names of Liquibase's own expression types for boolean, integer and long values, kept
         * beside the plain XSD names.
         */
        const val LIQUIBASE_BOOLEAN_EXP_TYPE = "booleanExp"
        const val LIQUIBASE_INTEGER_EXP_TYPE = "integerExp"
        const val LIQUIBASE_LONG_EXP_TYPE = "longExp"
    }
}
