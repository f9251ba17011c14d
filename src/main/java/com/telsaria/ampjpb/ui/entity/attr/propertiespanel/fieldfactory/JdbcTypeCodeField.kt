/*
 * Builds a combo box for choosing a Hibernate SQL type, with the entries grouped under
 * non-selectable separator headings. The init block adds a fixed set of categories first, then an
 * "Other" section for every remaining type the project supports, and then turns on typing-based
 * search. The create factory connects the combo box to the form. Each selection change is written
 * into the given ValueModel, and a permanent loss of focus runs the commit callback.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory

import com.telsaria.ampintellij.ui.selectedItemTyped
import com.telsaria.ampjpb.db.HibernateSqlType
import com.telsaria.ampjpb.ui.ComboBoxWithSeparators
import com.telsaria.ampjpb.ui.EntryModel
import com.intellij.openapi.project.Project
import com.intellij.ui.ComboboxSpeedSearch
import com.jgoodies.binding.value.ValueModel
import java.awt.event.FocusAdapter
import java.awt.event.FocusEvent

/**
 * Combobox for setting jdbcTypeCode property on attributes.
 */
class JdbcTypeCodeField internal constructor(project: Project) : ComboBoxWithSeparators<HibernateSqlType>() {

    companion object {
        /**
         * Use this instead of the constructor, which adds no listeners, so a bare instance never
         * updates a value model.
         */
        @JvmStatic
        fun create(project: Project, valueModel: ValueModel,
                   triggerCommit: Runnable): JdbcTypeCodeField {
            val field = JdbcTypeCodeField(project)
            field.addActionListener {
                // Only the entry's wrapped value is stored, not the entry itself, so the model
                // holds a HibernateSqlType or null.
                valueModel.value = field.selectedItemTyped?.item
            }
            field.addFocusListener(object : FocusAdapter() {
                override fun focusLost(e: FocusEvent) {
                    // Temporary focus loss, such as switching windows or opening a popup, skips
                    // the commit, so the value is committed only when focus really moves
                    // elsewhere.
                    if (!e.isTemporary) {
                        triggerCommit.run()
                    }
                }
            })
            return field
        }
        /**
         * The map's insertion order sets the order of the sections in the list. These types are
         * added whether or not the project reports them as supported.
         */
        private val GROUP_TYPES = mapOf(
            "Character" to listOf(
                HibernateSqlType.CHAR,
                HibernateSqlType.CLOB,
                HibernateSqlType.LONG32NVARCHAR,
                HibernateSqlType.LONG32VARCHAR,
                HibernateSqlType.LONGNVARCHAR,
                HibernateSqlType.LONGVARCHAR,
                HibernateSqlType.NCHAR,
                HibernateSqlType.NCLOB,
                HibernateSqlType.NVARCHAR,
                HibernateSqlType.VARCHAR,
            ),
            "Number" to listOf(
                HibernateSqlType.BIGINT,
                HibernateSqlType.BIT,
                HibernateSqlType.INTEGER,
                HibernateSqlType.SMALLINT,
                HibernateSqlType.TINYINT,
            ),
            "Floating point" to listOf(
                HibernateSqlType.DOUBLE,
                HibernateSqlType.FLOAT,
                HibernateSqlType.REAL,
            ),
            "Numeric" to listOf(
                HibernateSqlType.DECIMAL,
                HibernateSqlType.NUMERIC,
            ),
            "Date" to listOf(
                HibernateSqlType.DATE,
                HibernateSqlType.TIME,
                HibernateSqlType.TIMESTAMP,
                HibernateSqlType.TIMESTAMP_UTC,
                HibernateSqlType.TIMESTAMP_WITH_TIMEZONE,
                HibernateSqlType.TIME_WITH_TIMEZONE,
            ),
            "Blob and Binary" to listOf(
                HibernateSqlType.BINARY,
                HibernateSqlType.BLOB,
                HibernateSqlType.LONG32VARBINARY,
                HibernateSqlType.LONGVARBINARY,
                HibernateSqlType.VARBINARY,
            ),
            "JSON and XML" to listOf(
                HibernateSqlType.JSON,
                HibernateSqlType.SQLXML,
            )
        )
    }

    init {
        for ((categoryName, types) in GROUP_TYPES) {
            addItem(Separator(categoryName))
            for (type in types) {
                addItem(SqlTypeEntry(type))
            }
        }
        addItem(Separator("Other"))
        // Removes every grouped type from the project's supported list and keeps the left side's
        // sorted order. For example, a supported type that is in no group is listed only under
        // Other, and VARCHAR appears only under Character.
        val otherTypes = HibernateSqlType.supportedSortedValues(project) - GROUP_TYPES.values.flatten().toSet()
        for (type in otherTypes) {
            addItem(SqlTypeEntry(type))
        }
        // This runs after all items are added, so the search covers the full list.
        ComboboxSpeedSearch.installOn(this)
    }

    /**
     * Shows the enum's toString() as the entry's label.
     */
    class SqlTypeEntry(val type: HibernateSqlType) : EntryModel<HibernateSqlType>(type) {
        override val presentableText: String
            get() = type.toString()
    }
}
