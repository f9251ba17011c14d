/*
 * Lists database migration choices; each resolves its candidate dependency from a Project via
 * byOrDefault, while Later yields null, adding no migration dependency.
 */
package com.telsaria.ampsbb.welcome.ui

import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.intellij.openapi.project.Project

enum class DbVersioningType(val dependency: Project.() -> CandidateDependency?) {

    Liquibase({ CandidateDependencies.DbMigration.liquibase.byOrDefault(this) }),
    Flyway({ CandidateDependencies.DbMigration.flyway.byOrDefault(this) }),
    Later({ null })

}
