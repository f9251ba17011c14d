/*
 * XML element include-changelog-file that carries one optional path attribute; toString shows a
 * null path as an empty string.
 */
package com.telsaria.ampjpb.config

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.Tag

@Tag("include-changelog-file")
class IncludeChangeLogFile(@Attribute("path") var path: String? = null): PgKeepClassMembers {

    override fun toString(): String {
        return path ?: ""
    }
}
