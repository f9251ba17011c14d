/*
 * PluginDoc values are const, so they are compile-time constants usable in annotations. The
 * library ids are computed when their object is initialised and reach Java as static fields
 * through @JvmField. helpUrlWithoutPrefix undoes completeId: substringAfter with an empty default
 * makes a plain name such as flywaySettings give an empty string, while a completed id gives back
 * its URL unchanged.
 */
package com.telsaria.ampjpb.help

/**
 * Help topic ids of the JPA tools. [PluginDoc] ids are plain topic names; the ids of library
 * documentation are [HELP_TOPIC_PREFIX] followed by the page's URL, so the URL can be read back.
 */
class JpaHelpConstants {

    /**
     * Each value equals its own name, so a topic is referred to by exactly the text of the
     * constant.
     */
    object PluginDoc {
        const val AssociationsPerformanceTips = "AssociationsPerformanceTips"
        const val DatabaseConnection = "DatabaseConnection"
        const val EntityCreation = "EntityCreation"
        const val EntityDesignerSettings = "EntityDesignerSettings"
        const val IdAndGenerationStrategy = "IdAndGenerationStrategy"
        const val RepositoryCreation = "RepositoryCreation"
        const val ShowDdlAction = "ShowDdlAction"
        const val addingAttributesToExistingEntities = "addingAttributesToExistingEntities"
        const val customTypeMappings = "customTypeMappings"
        const val databaseConnections = "databaseConnections"
        const val dbPreviewWindow = "dbPreviewWindow"
        const val dtoDeclarationSettings = "dtoDeclarationSettings"
        const val flywayCallbacks = "flywayCallbacks"
        const val flywaySettings = "flywaySettings"
        const val generalDifferentialScriptsGenerationFlow = "generalDifferentialScriptsGenerationFlow"
        const val hibernateTypesAndJpaConverters = "hibernateTypesAndJpaConverters"
        const val liquibaseSettings = "liquibaseSettings"
        const val liquibaseUpdate = "liquibaseUpdate"
        const val namingStrategyAndMaxIdentifierSettings = "namingStrategyAndMaxIdentifierSettings"
        const val previewWindowActions = "previewWindowActions"
        const val projectionCreation = "projectionCreation"
        const val queriesMethodsGeneration = "queriesMethodsGeneration"
        const val repositoryMethodInfixAdding = "repositoryMethodInfixAdding"
        const val reverseEngineering = "reverseEngineering"
        const val sqlCallbacks = "sqlCallbacks"
        const val typeMappings = "typeMappings"
    }

    /**
     * Only the base of the change type pages is held, and callers append a change's page to it.
     */
    object Liquibase {
        /** Base of the change type pages: a page is this, "/", the change's name and ".html". */
        @JvmField
        val changeTypes: String = completeId("https://docs.liquibase.com/change-types")
    }

    object Flyway {
        @JvmField
        val javaBasedMigrations: String = completeId("https://flywaydb.org/documentation/concepts/migrations#java-based-migrations")

        @JvmField
        val callbacks: String = completeId("https://flywaydb.org/documentation/concepts/callbacks")
    }

    object Jboss {
        /**
         * Shared page of the ids below; each adds its own section anchor before being passed to
         * completeId.
         */
        private const val USER_GUIDE = "https://docs.jboss.org/hibernate/orm/current/userguide/html_single/Hibernate_User_Guide.html"

        @JvmField
        val hibernateEnvers: String = completeId("$USER_GUIDE#envers")

        @JvmField
        val Version: String = completeId("$USER_GUIDE#locking-optimistic")

        @JvmField
        val DomainModelEntity: String = completeId("$USER_GUIDE#entity")
    }

    object Baeldung {
        @JvmField
        val javaDtoPattern: String = completeId("https://www.baeldung.com/java-dto-pattern")
    }

    companion object {
        /** The prefix the plug-in's help provider claims topics by. */
        const val HELP_TOPIC_PREFIX = "amplicode."

        @JvmStatic
        fun completeId(url: String): String = HELP_TOPIC_PREFIX + url
    }
}

/** The URL a help topic id carries; empty when the id carries none (a plain topic name). */
fun helpUrlWithoutPrefix(helpTopicId: String): String =
    helpTopicId.substringAfter(JpaHelpConstants.HELP_TOPIC_PREFIX, "")
