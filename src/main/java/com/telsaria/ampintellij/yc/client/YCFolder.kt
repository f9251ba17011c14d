/*
 * Describes a folder whose cloud may be known by id alone or as a full object.
 */
package com.telsaria.ampintellij.yc.client

data class YCFolder(
    val id: String,
    val name: String,
    val status: String,
    val cloudId: String? = null,
    val cloud: YCCloud? = null
) {
    /**
     * Derives cloudId from the given cloud so both fields agree.
     */
    constructor(
        id: String,
        name: String,
        status: String,
        cloud: YCCloud
    ) : this(id = id,
            name = name,
            status = status,
            cloudId = cloud.id,
            cloud = cloud)

    /**
     * Prefers the cloud's name, then the bare id, else null.
     */
    val cloudTitle: String?
        get() = this.cloud?.name ?: cloudId
}
