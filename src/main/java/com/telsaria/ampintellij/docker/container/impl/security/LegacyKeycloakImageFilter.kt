/*
 * Predicate that keeps only the image names that KeycloakImageUtils does not treat as legacy.
 */
package com.telsaria.ampintellij.docker.container.impl.security

internal object LegacyKeycloakImageFilter : (String) -> Boolean {

    override fun invoke(it: String) = !KeycloakImageUtils.isLegacyKeycloakImage(it)
}
