/*
 * Project-level query for the detected Spring Boot major version. bootVersion may be null, so
 * callers must handle an unknown version.
 */
package com.telsaria.ampsbb.service

import com.telsaria.ampsbb.model.dependency.SpringVersion
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

interface SpringBootVersionService {

    fun isBoot3(): Boolean

    fun isBoot4(): Boolean

    fun bootVersion(): SpringVersion?

    companion object {
        fun getInstance(project: Project): SpringBootVersionService {
            return project.service()
        }
    }
}
