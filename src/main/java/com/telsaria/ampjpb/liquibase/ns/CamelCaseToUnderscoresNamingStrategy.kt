/*
 * Every conversion delegates to apply, so tables, columns, sequences and schemas follow one rule.
 * The class is open so that subclasses inherit that rule.
 */
package com.telsaria.ampjpb.liquibase.ns

/**
 * Names in lower case with words apart: a dot becomes an underscore, and an underscore goes in
 * where a lower-case letter or a digit is followed by an upper-case letter ("orderLine" gives
 * "order_line").
 */
open class CamelCaseToUnderscoresNamingStrategy : PhysicalNamingStrategy {
    override fun toTableName(name: String?): String? = apply(name)

    override fun toColumnName(name: String?): String? = apply(name)

    override fun toSequenceName(name: String?): String? = apply(name)

    override fun toSchemaName(name: String?): String? = apply(name)

    protected fun apply(name: String?): String? {
        // Null and empty names come back unchanged.
        if (name.isNullOrEmpty()) return name
        val result = StringBuilder(name.replace('.', '_'))
        var i = 1
        while (i < result.length) {
            val before = result[i - 1]
            // Trace "orderLine": at i=5 the 'L' follows 'r', so '_' goes in before it, and
            // lowercasing gives "order_line". A run of capitals such as "URL" gets no underscores.
            if (result[i].isUpperCase() && (before.isLowerCase() || before.isDigit())) {
                result.insert(i, '_')
                // Together with the step below, this moves past both the inserted underscore and
                // the capital it precedes.
                i++
            }
            i++
        }
        return result.toString().lowercase()
    }

    companion object {
        @JvmField
        val INSTANCE = CamelCaseToUnderscoresNamingStrategy()
    }
}
