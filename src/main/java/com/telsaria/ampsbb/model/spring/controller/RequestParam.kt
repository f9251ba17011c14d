/*
 * Holds a request parameter's name, whether it is required, and its optional default value.
 */
package com.telsaria.ampsbb.model.spring.controller

data class RequestParam(
    val name: String,
    val required: Boolean,
    val defaultValue: String?,
)
