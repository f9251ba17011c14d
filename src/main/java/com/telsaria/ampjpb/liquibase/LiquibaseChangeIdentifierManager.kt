/*
 * Turns a changelog change tag into an identifier made of its tag name and one object name, read
 * from attribute values and, for a table and column, from a single column sub-tag; obtained per
 * project through getInstance.
 */
package com.telsaria.ampjpb.liquibase

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.xml.XmlTag
import com.telsaria.ampjpb.config.LiquibaseChangeIdentifier

/**
 * Names a change of a changelog by its tag name and the object it works on, so that a change can
 * be excluded by the user and found again in later changelogs: the constraint, index, sequence,
 * view or procedure it names; else its table and column ("table.column"); else its table.
 */
@Service(Service.Level.PROJECT)
class LiquibaseChangeIdentifierManager(val project: Project) {

    /** Null when the change names no object. */
    fun createIdentifier(changeTag: XmlTag): LiquibaseChangeIdentifier? {
        // The first non-blank object-name attribute in list order wins, so an addUniqueConstraint
        // with constraintName "uq_a" and tableName "a" yields "uq_a"; blank values count as
        // absent.
        val idName = OBJECT_NAME_ATTRIBUTES.firstNotNullOfOrNull { changeTag.getAttributeValue(it)?.takeIf(String::isNotBlank) }
            ?: columnIdName(changeTag)
            ?: changeTag.getAttributeValue(TABLE_NAME)?.takeIf(String::isNotBlank)
            ?: return null
        return LiquibaseChangeIdentifier(changeTag.localName, idName)
    }

    private fun columnIdName(changeTag: XmlTag): String? {
        val tableName = changeTag.getAttributeValue(TABLE_NAME)?.takeIf(String::isNotBlank) ?: return null
        // With no columnName, exactly one column sub-tag is used: addColumn tableName "orders"
        // with one column "status" gives "orders.status", while two columns give null and the
        // caller falls back to "orders".
        val columnName = changeTag.getAttributeValue("columnName")?.takeIf(String::isNotBlank)
            ?: changeTag.findSubTags("column").singleOrNull()?.getAttributeValue("name")?.takeIf(String::isNotBlank)
            ?: return null
        return "$tableName.$columnName"
    }

    companion object {
        private const val TABLE_NAME = "tableName"
        private val OBJECT_NAME_ATTRIBUTES = listOf("constraintName", "indexName", "sequenceName", "viewName", "procedureName")

        @JvmStatic
        fun getInstance(project: Project): LiquibaseChangeIdentifierManager = project.service()
    }
}
