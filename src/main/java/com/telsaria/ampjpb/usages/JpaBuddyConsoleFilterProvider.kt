/*
 * Builds the console filters for a project. Flyway's two filters are included only when Flyway is
 * supported, and the Liquibase change-set filter only when Liquibase is supported. The Hibernate
 * validation filter is always included. A new list is built and support is checked on every call.
 */
package com.telsaria.ampjpb.usages

import com.telsaria.ampjpb.db.HibernateValidationFilter
import com.telsaria.ampjpb.flyway.FlywayConsoleFilter
import com.telsaria.ampjpb.flyway.FlywayHelper
import com.telsaria.ampjpb.flyway.FlywayStatusFilter
import com.telsaria.ampjpb.liquibase.LiquibaseHelper
import com.telsaria.ampjpb.liquibase.action.filter.LiquibaseChangeSetFilter
import com.intellij.execution.filters.ConsoleFilterProvider
import com.intellij.execution.filters.Filter
import com.intellij.openapi.project.Project

/**
 * Holds all console filters of JPA Buddy
 */
class JpaBuddyConsoleFilterProvider : ConsoleFilterProvider {

    override fun getDefaultFilters(project: Project): Array<Filter> {
        val list = mutableListOf<Filter>()

        if (FlywayHelper.isFlywaySupported(project)) {
            list.add(FlywayConsoleFilter(project))
            list.add(FlywayStatusFilter())
        }

        if (LiquibaseHelper.getInstance(project).isLiquibaseSupported(project)) {
            list.add(LiquibaseChangeSetFilter(project))
        }

        // This filter is added unconditionally, so the returned array is never empty.
        list.add(HibernateValidationFilter())

        return list.toTypedArray()
    }
}
