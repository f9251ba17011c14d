/*
 * Holds a specification's paths with optional components and tags.
 */
package com.telsaria.ampsbb.frontend.openapi.model

data class OpenApiSpecification(
    val paths: Collection<OasEndpointPath> ,
    val components: OasComponents? = null,
    val tags: List<OasTag>? = null
) {
    /**
     * Only paths count, so a spec with components or tags but no paths is still empty.
     */
    fun isEmpty(): Boolean {
        return paths.isEmpty()
    }
}
