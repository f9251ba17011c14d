package com.telsaria.ampjpb.ui.toolwindow.palette

/**
 * Describes types of a displayed palette.
 */
enum class PaletteContributorModelType {
    /**
     * Used to group or select palettes by the kind of file being edited.
     */
    CONTROLLER,
    ENTITY,

    /** Liquibase and Flyway migration files.  */
    FLYWAY,
    LIQUIBASE,

    /** Spring component files.  */
    SPRING_COMPONENT,

    /** Property files like `application.properties`.  */
    PROPERTIES,

    MONGO,

    JDBC,

    DOCKER,

    HELM,

    /** If file can contain tests.  */
    TEST,

    OTHER;
}
