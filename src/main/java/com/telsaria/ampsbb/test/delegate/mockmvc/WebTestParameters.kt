/*
 * Splits a test method's parameter models into groups by the kind of their endpointParam, keeping
 * list order. JvmName gives Java callers a class named WebTestParameters that holds these
 * functions. A parameter of none of the kinds checked here is in no group, and variableParams
 * yields exactly the body parameters.
 */
@file:JvmName("WebTestParameters")

package com.telsaria.ampsbb.test.delegate.mockmvc

import com.telsaria.ampsbb.model.spring.controller.EndpointParam

/* The parameters of a web test method by how the request passes them to the endpoint. */

/** Values of the URL template's {placeholders}. */
fun List<WebTestParameterModel>.pathParameters(): List<WebTestParameterModel> =
    filter { it.endpointParam is EndpointParam.PathVariable }

/** Query parameters (@RequestParam and plain values); headers and cookies are not among them. */
fun List<WebTestParameterModel>.requestParameters(): List<WebTestParameterModel> =
    filter {
        // Read once into a local, so all three checks test the same value.
        val param = it.endpointParam
        param is EndpointParam.RequestParam && param !is EndpointParam.RequestHeaderVariable && param !is EndpointParam.CookieVariable
    }

/** The request body, passed as JSON content. */
fun List<WebTestParameterModel>.requestBodyParameters(): List<WebTestParameterModel> =
    filter { it.endpointParam is EndpointParam.RequestBody }

/** Parameters declared as local variables before the request: the JSON bodies. */
fun List<WebTestParameterModel>.variableParams(): List<WebTestParameterModel> = requestBodyParameters()
