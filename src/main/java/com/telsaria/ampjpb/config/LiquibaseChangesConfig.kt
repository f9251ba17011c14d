/*
 * Holds the project-level Liquibase settings that the IDE persists: known change types, each with
 * a danger level and a location, plus individual changesets the user has excluded. The platform
 * calls getState to write this state and loadState to read it back. Callers ask whether a change
 * tag is enabled, ignored or hidden, and edit the exclusion list through excludeChange and
 * removeFromExcluded.
 */
package com.telsaria.ampjpb.config

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.telsaria.ampjpb.liquibase.LiquibaseChangeIdentifierManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.xml.XmlTag
import com.intellij.util.xmlb.XmlSerializer
import org.jdom.Element

/**
 * The platform stores this component under the name below in the given file, passing the state as
 * a raw XML element.
 */
@State(
    name = "AmplicodeLiquibaseChangesConfig",
    storages = [Storage("../amplicode.xml")]
)

@Service(Service.Level.PROJECT)
class LiquibaseChangesConfig : PersistentStateComponent<Element>, PgKeepClassMembers {

    companion object {
        @JvmStatic
        fun getInstance(project: Project): LiquibaseChangesConfig = project.service()

        /**
         * loadState reads only children with these two names, so they must match the tags
         * XmlSerializer writes for LiquibaseChange and LiquibaseChangeIdentifier.
         */
        const val LIQUIBASE_CHANGE_TAG_NAME = "liquibase-change"
        const val EXCLUDE_CHANGE_TAG_NAME = "exclude-change"
        const val INCLUDE_CHANGE_LOG_TAG_NAME = "include-changelog-file"

        /**
         * Built-in change types with their default danger levels, some starting as HIDE or IGNORE;
         * getState matches the live list against these by name to decide what to save.
         */
        val DEFAULT_LIQUIBASE_CHANGES = listOf(
            LiquibaseChange(LiquibaseChange.Category.COLUMN, "addColumn", LiquibaseChange.DangerLevel.SAFE),
            LiquibaseChange(LiquibaseChange.Category.COLUMN, "dropColumn", LiquibaseChange.DangerLevel.DANGER),
            LiquibaseChange(LiquibaseChange.Category.COLUMN, "addNotNullConstraint", LiquibaseChange.DangerLevel.CAUTION),
            LiquibaseChange(LiquibaseChange.Category.COLUMN, "dropNotNullConstraint", LiquibaseChange.DangerLevel.SAFE),
            LiquibaseChange(LiquibaseChange.Category.COLUMN, "addAutoIncrement", LiquibaseChange.DangerLevel.SAFE),
            LiquibaseChange(LiquibaseChange.Category.COLUMN, "addDefaultValue", LiquibaseChange.DangerLevel.SAFE),
            LiquibaseChange(LiquibaseChange.Category.COLUMN, "modifyDataType", LiquibaseChange.DangerLevel.DANGER),
            LiquibaseChange(LiquibaseChange.Category.COMMENT, "setTableRemarks", LiquibaseChange.DangerLevel.CAUTION).also {
                it.location = LiquibaseChange.Location.HIDE
            },
            LiquibaseChange(LiquibaseChange.Category.COMMENT, "setColumnRemarks", LiquibaseChange.DangerLevel.CAUTION).also {
                it.location = LiquibaseChange.Location.HIDE
            },
            LiquibaseChange(LiquibaseChange.Category.FOREIGN_KEY, "addForeignKeyConstraint", LiquibaseChange.DangerLevel.SAFE),
            LiquibaseChange(LiquibaseChange.Category.FOREIGN_KEY, "dropForeignKeyConstraint", LiquibaseChange.DangerLevel.SAFE),
            LiquibaseChange(LiquibaseChange.Category.INDEX, "createIndex", LiquibaseChange.DangerLevel.SAFE),
            LiquibaseChange(LiquibaseChange.Category.INDEX, "dropIndex", LiquibaseChange.DangerLevel.SAFE).also {
                it.location = LiquibaseChange.Location.IGNORE
            },
            LiquibaseChange(LiquibaseChange.Category.PRIMARY_KEY, "addPrimaryKey", LiquibaseChange.DangerLevel.SAFE),
            LiquibaseChange(LiquibaseChange.Category.PRIMARY_KEY, "dropPrimaryKey", LiquibaseChange.DangerLevel.SAFE),
            LiquibaseChange(LiquibaseChange.Category.SEQUENCE, "createSequence", LiquibaseChange.DangerLevel.SAFE),
            LiquibaseChange(LiquibaseChange.Category.SEQUENCE, "dropSequence", LiquibaseChange.DangerLevel.DANGER),
            LiquibaseChange(LiquibaseChange.Category.TABLE, "createTable", LiquibaseChange.DangerLevel.SAFE),
            LiquibaseChange(LiquibaseChange.Category.TABLE, "dropTable", LiquibaseChange.DangerLevel.DANGER),
            LiquibaseChange(LiquibaseChange.Category.UNIQUE_CONSTRAINT, "addUniqueConstraint", LiquibaseChange.DangerLevel.CAUTION),
            LiquibaseChange(LiquibaseChange.Category.UNIQUE_CONSTRAINT, "dropUniqueConstraint", LiquibaseChange.DangerLevel.SAFE).also {
                it.location = LiquibaseChange.Location.IGNORE
            },
        )
    }

    /**
     * Starts from the defaults, so each known name appears once; loadState replaces entries in
     * place by name rather than adding new ones.
     */
    var liquibaseChanges = DEFAULT_LIQUIBASE_CHANGES.toMutableList()

    var excludeChanges: MutableList<LiquibaseChangeIdentifier> = mutableListOf()

    override fun getState(): Element? {
        val state = Element("state")
        // Only changes that differ from their defaults are stored
        val toSaveChanges = liquibaseChanges.filter { liquibaseChange ->
            val defaultChange = DEFAULT_LIQUIBASE_CHANGES.firstOrNull { it.name == liquibaseChange.name }
            // Uses LiquibaseChange's own equals, and a name with no default gives null, which
            // differs from any change, so such entries are always saved. For example, an unchanged
            // addColumn is skipped, but dropIndex moved off IGNORE is written.
            defaultChange != liquibaseChange
        }
        for (toSaveChange in toSaveChanges) {
            val changeElem = XmlSerializer.serialize(toSaveChange)
            state.addContent(changeElem)
        }
        for (excludeChange in excludeChanges) {
            val changeElem = XmlSerializer.serialize(excludeChange)
            state.addContent(changeElem)
        }

        return state
    }

    override fun loadState(state: Element) {
        val liquibaseChangeElements = state.getChildren(LIQUIBASE_CHANGE_TAG_NAME)
        for (changeElem in liquibaseChangeElements) {
            val deserializeChange = XmlSerializer.deserialize(changeElem, LiquibaseChange::class.java)
            // Only names already in the list are replaced: a stored change matching no name is
            // dropped, and entries absent from the state keep their current value.
            liquibaseChanges.forEachIndexed { index, liquibaseChange ->
                if (liquibaseChange.name == deserializeChange.name) {
                    liquibaseChanges[index] = deserializeChange
                }
            }
        }
        // Cleared first so the exclusions match the stored state rather than accumulating across
        // loads.
        excludeChanges.clear()
        for (excludeElem in state.getChildren(EXCLUDE_CHANGE_TAG_NAME)) {
            excludeChanges.add(XmlSerializer.deserialize(excludeElem, LiquibaseChangeIdentifier::class.java))
        }
    }

    fun isChangeEnabled(tagName: String): Boolean {
        val change = findChangeByTagName(tagName)
        // An unknown tag gives a null change, which differs from IGNORE, so it counts as enabled:
        // dropIndex returns false, while addColumn or an unknown tag returns true.
        return change?.location != LiquibaseChange.Location.IGNORE
    }

    fun findChangeByTagName(tagName: String): LiquibaseChange? = liquibaseChanges.find { it.name == tagName }

    fun isChangeIgnored(changeTag: XmlTag, change: LiquibaseChange?): Boolean {
        // IGNORE on the change type covers all its tags without building an identifier.
        if (change?.location == LiquibaseChange.Location.IGNORE) {
            return true
        }

        val identifierManager = LiquibaseChangeIdentifierManager.getInstance(changeTag.project)
        val identifier = identifierManager.createIdentifier(changeTag)
        // Otherwise the tag is ignored only if its identifier is in the exclusion list; a null
        // identifier matches nothing.
        return excludeChanges.contains(identifier)
    }

    fun isChangeHidden(change: LiquibaseChange?): Boolean = change?.location == LiquibaseChange.Location.HIDE

    fun removeFromExcluded(tag: XmlTag) {
        val identifierManager = LiquibaseChangeIdentifierManager.getInstance(tag.project)
        val identifier = identifierManager.createIdentifier(tag) ?: return
        excludeChanges.remove(identifier)
    }

    fun excludeChange(tag: XmlTag) {
        val identifierManager = LiquibaseChangeIdentifierManager.getInstance(tag.project)
        val identifier = identifierManager.createIdentifier(tag) ?: return
        // Skips identifiers already present, so each is held at most once.
        if (!excludeChanges.contains(identifier)) {
            excludeChanges.add(identifier)
        }
    }
}
