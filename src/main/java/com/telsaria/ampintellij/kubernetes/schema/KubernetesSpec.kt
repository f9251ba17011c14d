/*
 * Indexes the resource schemas of a Kubernetes OpenAPI spec by ResourceId. Each schema is flagged
 * editable when a POST, PUT or PATCH body refers to it. The editable set is built first, and the
 * init block reads it.
 */
package com.telsaria.ampintellij.kubernetes.schema

class KubernetesSpec(val openApiSpec: KubernetesOpenApiSpec) {

    data class Definition(
        val id: String,
        val schema: Schema,
        val editable: Boolean
    )

    // Definitions referenced as the body of a POST, PUT or PATCH operation
    private val editableDefinitions = openApiSpec.paths.entries.flatMap { entry ->
        val path = entry.value
        /**
         * Path-level parameters are added to each edit operation's own parameters, and a path with
         * no edit operations contributes nothing.
         */
        val editOperations = listOfNotNull(path.postOperation, path.putOperation, path.patchOperation)
        editOperations.flatMap { operation ->
            ((operation.parameters ?: emptyList()) + (path.parameters ?: emptyList()))
                .map { resolveOperationParameter(it) }
                .filterNotNull()
                .filter { it.location == "body" }
                .map { it.schema }
                .filterNotNull()
                .map { it.ref }
                .filterNotNull()
                .map { it.substringAfter("#/definitions/") }
        }
    }.toSet()

    private val resourceDefinitions: Map<ResourceId, Definition>

    init {
        // A schema with several resource ids is entered once per id, a schema with null
        // resourceIds adds nothing, and a repeated id keeps the last definition.
        resourceDefinitions = openApiSpec.definitions
            .filter { (_, schema) -> schema.isResourceDefinition() }
            .flatMap { (id, schema) ->
                schema.resourceIds?.map { resourceId ->
                    resourceId to Definition(id, schema, editableDefinitions.contains(id))
                } ?: emptyList()
            }
            .toMap()
    }

    private fun resolveOperationParameter(param: Operation.Parameter): Operation.Parameter? {
        val ref = param.ref ?: return param

        // For example, the ref "#/parameters/p" looks up key "p". Chained refs are followed again,
        // and an unknown name yields null, which the caller drops.
        val refName: String = ref.substringAfter("#/parameters/")
        return openApiSpec.parameters[refName]
            ?.let { parameter -> resolveOperationParameter(parameter) }
    }

    fun getResourceDefinitions(): Map<ResourceId, Definition> = resourceDefinitions
}

/**
 * A schema counts as a resource only if its properties declare both apiVersion and kind.
 */
fun Schema.isResourceDefinition() = properties?.containsKey("apiVersion") == true && properties?.containsKey("kind") == true
