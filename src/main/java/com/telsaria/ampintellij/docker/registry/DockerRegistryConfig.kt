/*
 * Holds one Docker registry's connection fields and an ordered map of extra options, which
 * IntelliJ's XML serializer persists under a DockerRegistry tag; the matching registry support and
 * its credentials are resolved from this object on demand.
 */
package com.telsaria.ampintellij.docker.registry

import com.telsaria.ampintellij.docker.common.image.DockerRegistryAuth
import com.intellij.util.xmlb.annotations.Tag
import com.intellij.util.xmlb.annotations.XMap

@Tag("DockerRegistry")
class DockerRegistryConfig {
  var name: String? = null
  var registryId: String? = null
  var address: String? = null
  var namespace: String? = null
  var username: String? = null
  var email: String? = null

  /**
   * LinkedHashMap keeps options in insertion order, so they are written out in the order they were
   * added.
   */
  @XMap
  var options: MutableMap<String, String> = LinkedHashMap()

  operator fun get(prop: String): String? {
    return options[prop]
  }

  // A null value removes the option
  fun put(prop: String, value: String?) {
    if (value != null) {
      options[prop] = value
    } else {
      options.remove(prop)
    }
  }

  /**
   * Resolved again on every access rather than cached, so changes to the fields take effect on the
   * next read.
   */
  val provider: DockerRegistrySupport?
    get() = DockerRegistrySupport.resolve(this)

  fun auth(): DockerRegistryAuth? {
    // Returns null when no registry support resolves for this config.
    return provider?.auth(this)
  }
}
