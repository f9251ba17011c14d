/*
 * Describes one database driver entry as an XML element with id and version attributes and one
 * child element per library URL. isEmpty treats an entry with no version and no libraries as empty
 * whatever its id is. clone gives the copy its own library list, so changing the libraries of one
 * entry leaves the other unchanged.
 */
package com.telsaria.ampjpb.dbdrivers

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.Property
import com.intellij.util.xmlb.annotations.Tag
import com.intellij.util.xmlb.annotations.XCollection
import com.jetbrains.rd.framework.base.deepClonePolymorphic

@Tag("db-driver")
class DbDriver : PgKeepClassMembers {
    @Attribute("id")
    var id: String? = null

    @Attribute("version")
    var version: String? = null

    @Property(surroundWithTag = false)
    @XCollection(elementName = "library", valueAttributeName = "url")
    var libraries: MutableList<String> = mutableListOf()

    fun isEmpty(): Boolean = version.isNullOrEmpty() && libraries.isEmpty()

    public fun clone(): DbDriver {
        val other = DbDriver()
        other.id = this.id
        other.version = this.version
        other.libraries = this.libraries.deepClonePolymorphic()
        return other
    }
}
