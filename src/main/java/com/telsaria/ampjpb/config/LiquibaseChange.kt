/*
 * Describes one Liquibase change with its category, name, danger level, target change log and
 * optional context and labels, persisted by the IntelliJ XML serializer as a liquibase-change
 * element. The no-arg constructor lets the serializer create an instance before it fills the
 * attributes. equals and hashCode cover all six properties.
 */
package com.telsaria.ampjpb.config

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.telsaria.ampintellij.ui.JpbColor
import com.intellij.icons.AllIcons
import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.Tag

import java.awt.Color

import javax.swing.Icon

@Tag("liquibase-change")
class LiquibaseChange() : PgKeepClassMembers {
    @get:Attribute("category")
    var category: Category = Category.COLUMN

    @get:Attribute("name")
    var name: String = ""

    /**
     * Stored under the attribute "state", not "dangerLevel", so that attribute name must stay as
     * it is for saved values to load back.
     */
    @get:Attribute("state")
    var dangerLevel: DangerLevel = DangerLevel.SAFE

    @get:Attribute("location")
    var location: Location = Location.MAIN_CHANGE_LOG

    @get:Attribute("context")
    var context: String? = null

    @get:Attribute("labels")
    var labels: String? = null

    /**
     * Location, context and labels keep their defaults: MAIN_CHANGE_LOG, null and null.
     */
    constructor(category: Category, name: String, dangerLevel: DangerLevel) : this() {
        this.category = category
        this.name = name
        this.dangerLevel = dangerLevel
    }

    /**
     * Prints only the name, so changes that differ only in other fields print alike.
     */
    override fun toString(): String {
        return name
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LiquibaseChange

        if (category != other.category) return false
        if (name != other.name) return false
        if (dangerLevel != other.dangerLevel) return false
        if (location != other.location) return false
        if (context != other.context) return false
        if (labels != other.labels) return false

        return true
    }

    /**
     * Combines the same six fields as equals with multiplier 31, counting a null context or labels
     * as 0, so equal objects hash alike.
     */
    override fun hashCode(): Int {
        var result = category.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + dangerLevel.hashCode()
        result = 31 * result + location.hashCode()
        result = 31 * result + (context?.hashCode() ?: 0)
        result = 31 * result + (labels?.hashCode() ?: 0)
        return result
    }

    enum class Category(val title: String) {
        COLUMN("Column"),
        COMMENT("Comment"),
        FOREIGN_KEY("Foreign Key"),
        INDEX("Index"),
        PRIMARY_KEY("Primary Key"),
        SEQUENCE("Sequence"),
        TABLE("Table"),
        UNIQUE_CONSTRAINT("Unique Constraint");

        /**
         * Shows the title, so FOREIGN_KEY prints as "Foreign Key".
         */
        override fun toString(): String {
            return title
        }
    }

    enum class DangerLevel(val icon: Icon, val color: Color) {
        SAFE(AllIcons.General.InspectionsOK, JpbColor.GREEN),
        CAUTION(AllIcons.General.Warning, JpbColor.YELLOW),
        DANGER(AllIcons.General.Error, JpbColor.RED);
    }

    /**
     * label is display text only; toString is not overridden, so it still yields the constant
     * name, for example IGNORE rather than "Mark Ignored".
     */
    enum class Location(val label: String) {
        MAIN_CHANGE_LOG("Primary"),
        SECONDARY_CHANGE_LOG("Secondary"),
        IGNORE("Mark Ignored"),
        HIDE("Disregard");
    }
}
