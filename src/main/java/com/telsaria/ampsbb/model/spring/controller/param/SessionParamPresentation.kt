/*
 * Presentation that files a parameter under the Session Parameters heading, with null as its
 * second value.
 */
package com.telsaria.ampsbb.model.spring.controller.param

class SessionParamPresentation(name: String, description: String) : DefaultPresentation(
        name,
        null,
        "Session Parameters",
        description
)
