/*
 * Holds the prefix and postfix of generated primary key constraint names as two nullable strings,
 * saved as attributes of one XML tag.
 */
package com.telsaria.ampjpb.config

import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.Tag

/** How generated primary key constraints are named: prefix, table name, then an optional postfix. */
@Tag("pk-constraint-name")
class PkConstraintName {
    @Attribute("prefix")
    var prefix: String? = null

    @Attribute("postfix")
    var postfix: String? = null
}
