/*
 * Outcome of a Liquibase update: success or launch failure with a message, or execution failure
 * without one.
 */
package com.telsaria.ampjpb.liquibase

sealed class LiquibaseUpdateResult {
    class Success(val message: String) : LiquibaseUpdateResult()

    class LaunchError(val message: String) : LiquibaseUpdateResult()

    object ExecutionError : LiquibaseUpdateResult()
}
