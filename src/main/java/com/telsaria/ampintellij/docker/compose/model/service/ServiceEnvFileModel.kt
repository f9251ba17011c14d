/*
 * Models a service's env file entry; mutable() copies it into a Mutable, which returns itself
 * instead of a copy.
 */
package com.telsaria.ampintellij.docker.compose.model.service

interface ServiceEnvFileModel {
    val path: String?
    val required: Boolean

    fun mutable(): Mutable = Mutable(path, required)

    /**
     * Empty unless an implementation overrides it, and Mutable does not.
     */
    val envs: Map<String, String>
        get() = emptyMap()

    data class Mutable(
        override val path: String?,
        override val required: Boolean = true,
    ) : ServiceEnvFileModel {
        override fun mutable(): Mutable = this
    }
}
