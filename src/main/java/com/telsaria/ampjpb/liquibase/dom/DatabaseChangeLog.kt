/*
 * Maps a Liquibase databaseChangeLog root onto IntelliJ's DOM, exposing its includes, change sets
 * and properties, with helpers that find or add a property and tell project files apart from
 * library ones.
 */
package com.telsaria.ampjpb.liquibase.dom

import com.telsaria.ampjpb.util.getClassPathRelativePath
import com.intellij.openapi.application.runReadAction
import com.intellij.util.xml.DomElement
import com.intellij.util.xml.SubTagList
import com.intellij.util.xml.SubTagsList

import liquibase.database.DatabaseList

interface DatabaseChangeLog : DomElement {

    @get:SubTagList("includeAll")
    val includedDirectories: List<IncludeAll>

    @get:SubTagList("include")
    val includedFiles: List<IncludeFile>

    @get:SubTagList("changeSet")
    val changeSets: List<ChangeSet>

    @SubTagList("changeSet")
    fun addChangeSet(): ChangeSet

    fun hasChangeSets(): Boolean {
        return changeSets.isNotEmpty()
    }

    val path: String?
        get() {
            return xmlElement?.containingFile?.let { it.getClassPathRelativePath() }
        }

    @get:SubTagList("property")
    val properties: List<Property>

    @SubTagList("property")
    fun addProperty(): Property

    @SubTagsList("property", "changeSet", tagName = "property")
    fun addProperty(index: Int): Property

    /**
     * Reuses the first property with a matching name whose dbms, read as empty when missing,
     * matches under Liquibase's DatabaseList rules; otherwise it appends a new property with both
     * values set.
     */
    fun findOrCreateProperty(name: String, dbms: String): Property {
        return properties.firstOrNull { it.name.value == name 
                && DatabaseList.definitionMatches(it.dbms.value ?: "", dbms, false) }
            ?: addProperty().apply {
                this.name.value = name
                this.dbms.value = dbms
            }
    }

    /**
     * Reads PSI under a read action; any missing link gives false, as does a file outside the
     * local file system, such as one inside a jar.
     */
    fun isProjectChangeLog(): Boolean {
        return runReadAction {
            xmlTag?.containingFile?.virtualFile?.isInLocalFileSystem == true
        }
    }

}
