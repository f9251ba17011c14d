/*
 * Lists the eight HTTP methods that Spring's RequestMethod enum names, and converts between the
 * Kotlin constants, Spring constant names, mapping annotation names and lowercase OpenAPI keys.
 */
package com.telsaria.ampsbb.model.spring.controller

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.telsaria.ampsbb.SpringClasses

enum class RequestMethod : PgKeepClassMembers {
    GET,
    HEAD,
    POST,
    PUT,
    PATCH,
    DELETE,
    OPTIONS,
    TRACE,

    ;

    val text: String = name

    /** The method as an OpenAPI path item names it, e.g. "get". */
    val methodName: String
        get() = name.lowercase()

    /**
     * Fully qualified reference to the matching Spring constant, e.g. PUT gives
     * org.springframework.web.bind.annotation.RequestMethod.PUT.
     */
    val fqn: String
        get() = "org.springframework.web.bind.annotation.RequestMethod.${name}"

    companion object {

        /**
         * The match is exact and case-sensitive, so "get" returns null.
         */
        fun fromSpringConstantName(name: String): RequestMethod? =
            entries.firstOrNull { it.name == name }

        fun fromSpringMappingAnnotationName(annotationFqn: String): RequestMethod? {
            // The map is rebuilt on every call, and on a duplicate key the entry from the second
            // map wins.
            val fqn2Method: Map<String, RequestMethod?> =
                SpringClasses.ControllerAnnotations.requestMappingAnnotationsMap.toMap() +
                        SpringClasses.ControllerAnnotations.httpExchangeAnnotationsMap

            // A key mapped to null returns null, just as a missing key does.
            return fqn2Method[annotationFqn]
        }

    }
}
