/*
 * Presentation with no icon that files a parameter under Authentication Parameters.
 */
package com.telsaria.ampsbb.model.spring.controller.param

class AuthenticationPresentation(
    name: String,
    description: String,
) : DefaultPresentation(name, null, "Authentication Parameters", description)
