/*
 * Supplies the changeset author for Liquibase generation: the project config's liquibaseAuthor
 * when it is not null or blank, otherwise the base manager's default.
 */
package com.telsaria.ampjpb.liquibase

import com.telsaria.ampjpb.config.JpaBuddyIdeaProjectConfig
import com.intellij.openapi.project.Project

/**
 * Extends [LiquibaseManager] with JPA support:
 * - Overrides default changeSetAuthor
 */
class JpaLiquibaseManager(project: Project) : LiquibaseManager(project) {

    override fun getChangeSetAuthor(): String {
        val projectUserState: JpaBuddyIdeaProjectConfig =
                JpaBuddyIdeaProjectConfig.getInstance(project)
        return if (projectUserState.liquibaseAuthor.isNullOrBlank()) super.getChangeSetAuthor() else projectUserState.liquibaseAuthor!!
    }
}
