/*
 * Lists the Flyway callback events with the string id each is looked up by, a readable
 * description, and a flag marking the ones limited to Flyway Teams. findById maps an id string
 * back to its constant, and javaValues returns the same set minus CREATE_SCHEMA. Both walk
 * values(), so declaration order decides the order callers see and which constant is matched first
 * for an id.
 */
package com.telsaria.ampjpb.flyway

/**
 * isFlywayTeams defaults to false, so only entries that pass true explicitly are marked.
 */
enum class FlywayCallbackEvent(
    val id: String,
    val description: String,
    val isFlywayTeams: Boolean = false
) {
    BEFORE_MIGRATE("beforeMigrate", "Before Migrate runs"),
    BEFORE_REPEATABLES("beforeRepeatables", "Before all repeatable migrations during Migrate"),
    BEFORE_EACH_MIGRATE("beforeEachMigrate", "Before every single migration during Migrate"),
    /**
     * The three statement-level Migrate events are the only Migrate events flagged true.
     */
    BEFORE_EACH_MIGRATE_STATEMENT(
        "beforeEachMigrateStatement",
        "Before every single statement of a migration during Migrate",
        true
    ),
    AFTER_EACH_MIGRATE_STATEMENT(
        "afterEachMigrateStatement",
        "After every single successful statement of a migration during Migrate",
        true
    ),
    AFTER_EACH_MIGRATE_STATEMENT_ERROR(
        "afterEachMigrateStatementError",
        "After every single failed statement of a migration during Migrate",
        true
    ),
    AFTER_EACH_MIGRATE("afterEachMigrate", "After every single successful migration during Migrate"),
    AFTER_EACH_MIGRATE_ERROR("afterEachMigrateError", "After every single failed migration during Migrate"),
    AFTER_MIGRATE("afterMigrate", "After successful Migrate runs"),
    AFTER_VERSIONED("afterVersioned", "After all versioned migrations during Migrate"),
    AFTER_MIGRATE_ERROR("afterMigrateError", "After failed Migrate runs"),
    /**
     * Every Undo event from here through AFTER_UNDO_ERROR is flagged true.
     */
    BEFORE_UNDO("beforeUndo", "Before Undo runs", true),
    BEFORE_EACH_UNDO("beforeEachUndo", "Before every single migration during Undo", true),
    BEFORE_EACH_UNDO_STATEMENT(
        "beforeEachUndoStatement",
        "Before every single statement of a migration during Undo",
        true
    ),
    AFTER_EACH_UNDO_STATEMENT(
        "afterEachUndoStatement",
        "After every single successful statement of a migration during Undo",
        true
    ),
    AFTER_EACH_UNDO_STATEMENT_ERROR(
        "afterEachUndoStatementError",
        "After every single failed statement of a migration during Undo",
        true
    ),
    AFTER_EACH_UNDO("afterEachUndo", "After every single successful migration during Undo", true),
    AFTER_EACH_UNDO_ERROR("afterEachUndoError", "After every single failed migration during Undo", true),
    AFTER_UNDO("afterUndo", "After successful Undo runs", true),
    AFTER_UNDO_ERROR("afterUndoError", "After failed Undo runs", true),
    /**
     * Clean, Info, Validate, Baseline and Repair each repeat a before, success and error triple,
     * all with the default false flag.
     */
    BEFORE_CLEAN("beforeClean", "Before Clean runs"),
    AFTER_CLEAN("afterClean", "After successful Clean runs"),
    AFTER_CLEAN_ERROR("afterCleanError", "After failed Clean runs"),
    BEFORE_INFO("beforeInfo", "Before Info runs"),
    AFTER_INFO("afterInfo", "After successful Info runs"),
    AFTER_INFO_ERROR("afterInfoError", "After failed Info runs"),
    BEFORE_VALIDATE("beforeValidate", "Before Validate runs"),
    AFTER_VALIDATE("afterValidate", "After successful Validate runs"),
    AFTER_VALIDATE_ERROR("afterValidateError", "After failed Validate runs"),
    BEFORE_BASELINE("beforeBaseline", "Before Baseline runs"),
    AFTER_BASELINE("afterBaseline", "After successful Baseline runs"),
    AFTER_BASELINE_ERROR("afterBaselineError", "After failed Baseline runs"),
    BEFORE_REPAIR("beforeRepair", "Before Repair runs"),
    AFTER_REPAIR("afterRepair", "After successful Repair runs"),
    AFTER_REPAIR_ERROR("afterRepairError", "After failed Repair runs"),
    /**
     * Has no before, after or error siblings and is the one entry javaValues leaves out.
     */
    CREATE_SCHEMA("createSchema", "Before automatically creating non-existent schemas");

    companion object {
        /**
         * A null id returns null without scanning. Otherwise the match is exact and
         * case-sensitive, so "afterMigrate" gives AFTER_MIGRATE, while "AfterMigrate" or an
         * unknown id gives null.
         */
        fun findById(id: String?): FlywayCallbackEvent? {
            return id?.let { values().firstOrNull { it.id == id } }
        }

        /**
         * Builds a fresh list on each call, in declaration order, holding every constant except
         * CREATE_SCHEMA.
         */
        fun javaValues(): List<FlywayCallbackEvent> = values().filterNot { it == CREATE_SCHEMA }
    }

}
