/*
 * Holds the attributes of one request mapping as a value that the parsers rebuild through copy
 * rather than change in place. copy takes named arguments like a data class copy while the class
 * stays open, and dataKey lets a mapping travel through IntelliJ's data context.
 */
package com.telsaria.ampsbb.model.spring.controller

import com.intellij.openapi.actionSystem.DataKey

open class RequestMapping(
        val name: String = "",
        val path: List<String> = emptyList(),
        val method: List<RequestMethod> = emptyList(),
        val params: List<String> = emptyList(),
        val headers: List<String> = emptyList(),
        val consumes: List<String> = emptyList(),
        val produces: List<String> = emptyList(),
        val methodSignatureRequestParams: List<RequestParam> = emptyList(),
        val returnType: String? = null) {

    /**
     * Any subclass type is lost here, because the result is always a plain RequestMapping.
     */
    fun copy(
            name: String = this.name,
            path: List<String> = this.path,
            method: List<RequestMethod> = this.method,
            params: List<String> = this.params,
            headers: List<String> = this.headers,
            consumes: List<String> = this.consumes,
            produces: List<String> = this.produces,
            methodSignatureRequestParams: List<RequestParam> = this.methodSignatureRequestParams,
            returnType: String? = this.returnType
    ): RequestMapping = RequestMapping(name, path, method, params, headers, consumes, produces,
            methodSignatureRequestParams, returnType)

    companion object {
        val dataKey: DataKey<RequestMapping> = DataKey.create("com.telsaria.amplicode.request.mapping")
    }
}

/**
 * Only the name and the six list attributes are checked, so a mapping that holds nothing but
 * methodSignatureRequestParams or returnType still counts as empty.
 */
fun RequestMapping.isEmpty(): Boolean {
    return name.isEmpty() && path.isEmpty()
            && method.isEmpty()
            && params.isEmpty()
            && headers.isEmpty()
            && consumes.isEmpty()
            && produces.isEmpty()
}
