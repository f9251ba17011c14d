/*
 * Identifies an excluded change by tag name and id name, stored as an exclude-change element. The
 * id name compares case-insensitively, while the tag name must match exactly.
 */
package com.telsaria.ampjpb.config

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.Tag

import java.util.Locale

@Tag("exclude-change")
class LiquibaseChangeIdentifier() : PgKeepClassMembers {
    @get:Attribute("tagName")
    var tagName: String? = null

    @get:Attribute("idName")
    var idName: String? = null

    constructor(tagName: String?, idName: String?) : this() {
        this.tagName = tagName
        this.idName = idName
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LiquibaseChangeIdentifier

        if (tagName != other.tagName) return false
        // Locale.ROOT keeps lowercasing independent of the default locale, and two null ids count
        // as equal.
        if (idName?.lowercase(Locale.ROOT) != other.idName?.lowercase(Locale.ROOT)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = tagName?.hashCode() ?: 0
        // Lowercases idName the same way as equals, so "Users" and "USERS" hash alike.
        result = 31 * result + (idName?.lowercase(Locale.ROOT)?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "$tagName($idName)"
    }
}
