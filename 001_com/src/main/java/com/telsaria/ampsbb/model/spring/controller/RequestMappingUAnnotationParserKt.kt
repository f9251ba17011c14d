package com.telsaria.ampsbb.model.spring.controller

/**
 * Example: prefix "/api/" with path " /users" gives "/api/users"; an empty path list stays empty.
 */
fun RequestMapping.withPrefix(prefix: String): RequestMapping {
    val prefixWithoutSlash = prefix.removeSuffix("/")

    val finalPath = this.path
            .asSequence()
            .map(String::trim)
            .map { it.removePrefix("/") }
            .map { "$prefixWithoutSlash/$it" }
            .toList()

    return this.copy(path = finalPath)
}
