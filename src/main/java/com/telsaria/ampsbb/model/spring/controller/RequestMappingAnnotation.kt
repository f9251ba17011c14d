/*
 * Pairs an annotation's fully qualified name with its source text.
 */
package com.telsaria.ampsbb.model.spring.controller

internal data class RequestMappingAnnotation(val fqn: String, val text: String)
