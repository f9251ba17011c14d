/*
 * Project-level service that remembers the CRUD REST controller view's base path and pagination
 * choice, stored through propComponentProperty; getInstance fetches it from the project.
 */
package com.telsaria.ampsbb.frontend.adminui.controller

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.ide.util.propComponentProperty
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.Service.Level.PROJECT
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

@Service(PROJECT)
class CrudRestControllerViewSettings(project: Project) : PgKeepClassMembers {

    var basePath: String by propComponentProperty(project, BASE_PATH)
    var isPagination: Boolean by propComponentProperty(project, DEFAULT_PAGINATION)

    companion object {
        fun getInstance(project: Project): CrudRestControllerViewSettings = project.service()

        // Defaults used when no value has been stored yet: base path /rest/admin-ui, with
        // pagination turned on.
        private const val BASE_PATH = "/rest/admin-ui"
        private const val DEFAULT_PAGINATION = true
    }

}
