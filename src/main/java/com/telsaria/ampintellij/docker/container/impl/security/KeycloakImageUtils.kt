/*
 * Takes the tag after the last colon of an image reference and compares it with fixed
 * semantic-version thresholds to decide legacy status, custom health check use and management port
 * presence.
 */
package com.telsaria.ampintellij.docker.container.impl.security

import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.intellij.util.text.SemVer

object KeycloakImageUtils {

  fun isLegacyKeycloakImage(image: String): Boolean {
    val imageVersion = image.substringAfterLast(":", "latest")
    val imageSemver = SemVer.parseFromText(imageVersion)

    // An untagged image counts as "latest" and is not legacy. A tag of "legacy" is legacy, and so
    // is a parsed version below 17.0.0, such as "keycloak:16.1.1".
    return imageVersion != "latest" && (imageVersion == "legacy" || (imageSemver != null && !imageSemver.isGreaterOrEqualThan(17, 0, 0)))
  }

  fun isCustomHealthCheck(image: String): Boolean {
    val imageVersion = image.substringAfterLast(":", "latest")
    val imageSemver = SemVer.parseFromText(imageVersion)

    return imageVersion == "latest" || (imageSemver != null && imageSemver.isGreaterOrEqualThan(20, 0, 0))
  }

  fun hasManagementPort(model: ComposeServiceModel): Boolean {
    // A null image or an empty tag falls back to "latest", which gives true. In
    // isCustomHealthCheck, "keycloak:" gives an empty tag that fails to parse, which gives false.
    val imageVersion = model.image
      ?.substringAfterLast(":", "")
      ?.takeIf { it.isNotBlank() }
      ?: "latest"

    val imageSemver = SemVer.parseFromText(imageVersion)

    return imageVersion == "latest" || (imageSemver != null && imageSemver.isGreaterOrEqualThan(25, 0, 0))
  }
}
