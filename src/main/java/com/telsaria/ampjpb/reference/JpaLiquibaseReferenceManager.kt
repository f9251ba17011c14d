/*
 * Project-bound subclass of LiquibaseReferenceManager that adds no behavior of its own.
 */
package com.telsaria.ampjpb.reference

import com.intellij.openapi.project.Project

class JpaLiquibaseReferenceManager(project: Project) : LiquibaseReferenceManager(project) {

}
