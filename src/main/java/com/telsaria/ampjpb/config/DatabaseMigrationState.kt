/*
 * Holds the migration-generation settings that persist between runs: the Liquibase changelog type
 * and file name templates, the Flyway file name parts, the naming and id strategies, per-database
 * infos and changeset templates. Every field is mapped for the IntelliJ XML serializer, with
 * simple values as attributes and lists as collections, so each one needs a default and a mutable
 * setter. Callers read the Flyway prefix and separator through the NN getters, which substitute
 * the companion constants when the stored value is null.
 */
package com.telsaria.ampjpb.config

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.telsaria.ampjpb.action.creation.entity.EntityCreator
import com.telsaria.ampjpb.liquibase.writer.LiquibaseFileType
import com.telsaria.ampjpb.ui.re.bulk.IdGeneratedStrategy
import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.OptionTag
import com.intellij.util.xmlb.annotations.XCollection

class DatabaseMigrationState : PgKeepClassMembers {

    @Suppress("unused")
    @get:Attribute("liquibaseVersion")
    var liquibaseVersion: String? = null

    /**
     * The changelog file type, selected by user last time
     */
    @get:Attribute("liquibaseFileType")
    var liquibaseFileType: LiquibaseFileType = LiquibaseFileType.XML

    /**
     * Last selected directory in the File Chooser.
     */
    @get:Attribute("lastSelectedDirectory")
    var lastSelectedDirectory: String? = null

    @get:Attribute("isCreateRollback")
    var isCreateRollback: Boolean = false

    @get:Attribute("isCreateIndexForFk")
    var isCreateIndexForFk: Boolean = false

    @Attribute("physicalNamingStrategy")
    var physicalNamingStrategy: PhysicalNamingStrategyEnum? = null

    @get:Attribute("customNamingStrategyFqn")
    var customNamingStrategyFqn: String? = null

    @Attribute("sequenceNamingStrategy")
    var sequenceNamingStrategy: SequenceNamingStrategyEnum = SequenceNamingStrategyEnum.AUTO_DETECT

    /**
     * Nullable despite its default, so a loaded state can clear it; 63 is only the value a fresh
     * instance starts with.
     */
    @Attribute("maxIdentifierLength")
    var maxIdentifierLength: Int? = 63

    /**
     * The four changelog path templates keep their #date and #increment directives as raw text;
     * nothing in this class expands them.
     */
    @get:Attribute("mainChangeLogDir")
    var mainChangeLogDir: String = "db/changelog/#date(\"yyyy\")/#date(\"MM\")"

    @get:Attribute("mainChangeLogName")
    var mainChangeLogName: String = "#date(\"dd\")-#increment(1, 1, \"00\")-changelog"

    @get:Attribute("secondaryChangeLogDir")
    var secondaryChangeLogDir: String = "db/changelog-secondary/#date(\"yyyy\")/#date(\"MM\")"

    @get:Attribute("secondaryChangeLogName")
    var secondaryChangeLogName: String = "#date(\"dd\")-#increment(1, 1, \"00\")-changelog"

    /**
     * This can be null after loading, so read it through getFlywayMigrationPrefixNN to get the
     * default back.
     */
    @Attribute("flywayMigrationPrefix")
    var flywayMigrationPrefix: String? = DEFAULT_MIGRATION_PREFIX

    @Attribute("flywayVersionPattern")
    var flywayVersionPattern: String? = "#increment(1, 1, \"0\")"

    @Attribute("flywayMigrationSeparator")
    var flywayMigrationSeparator: String? = DEFAULT_MIGRATION_SEPARATOR

    @Attribute("flywayMigrationDescription")
    var flywayMigrationDescription: String? = null

    @Attribute("useFlywayForce")
    var useFlywayForce: Boolean = false

    @Attribute("lastIdType")
    var lastIdType: EntityCreator.IdType? = null

    @Attribute("lastGeneratedStrategy")
    var lastGeneratedStrategy: IdGeneratedStrategy? = null

    @XCollection(propertyElementName = "database-infos")
    var databaseInfos: MutableList<DatabaseInfo> = mutableListOf()

    /**
     * Each instance builds its own PkConstraintName preset with prefix PK, so changing one state's
     * constraint name never alters another's.
     */
    @OptionTag(tag = "pkConstraintName")
    var pkConstraintName: PkConstraintName? = PkConstraintName().also {
        it.prefix = "PK"
    }

    @XCollection(propertyElementName = "liquibase-changeset-templates")
    var liquibaseChangesetTemplates: MutableList<ChangesetTemplateConfig> = mutableListOf()

    /**
     * Only null falls back: null yields V, while an empty string is returned unchanged.
     */
    fun getFlywayMigrationPrefixNN(): String = flywayMigrationPrefix ?: DEFAULT_MIGRATION_PREFIX

    fun getFlywayMigrationSeparatorNN(): String = flywayMigrationSeparator ?: DEFAULT_MIGRATION_SEPARATOR

    enum class PhysicalNamingStrategyEnum {
        PhysicalNamingStrategyStandardImpl,
        SpringPhysicalNamingStrategy,
        CamelCaseToUnderscoresNamingStrategy,
        Custom,
    }

    enum class SequenceNamingStrategyEnum {
        AUTO_DETECT,
        SINGLE_SEQUENCE,
        SEQUENCE_PER_ENTITY,
    }

    /**
     * These constants are shared by the field defaults and the NN getters, so both paths agree on
     * V and __.
     */
    companion object {
        const val DEFAULT_MIGRATION_PREFIX = "V"

        const val DEFAULT_MIGRATION_SEPARATOR = "__"
    }
}
