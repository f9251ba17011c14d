/*
 * Supplies a project-bound Liquibase generator manager with no behavior beyond its base class.
 */
package com.telsaria.ampjpb.liquibase

import com.telsaria.ampjpb.db.ddl.LiquibaseGeneratorManager
import com.intellij.openapi.project.Project

class JpaLiquibaseGeneratorManager(project: Project): LiquibaseGeneratorManager(project)
