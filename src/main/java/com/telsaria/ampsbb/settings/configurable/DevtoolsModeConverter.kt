/*
 * Serializes DevtoolsMode by its constant name. A null mode writes null, and an unknown name reads
 * back as null instead of throwing.
 */
package com.telsaria.ampsbb.settings.configurable

import com.telsaria.ampsbb.devtools.DevtoolsMode
import com.intellij.util.xmlb.Converter

class DevtoolsModeConverter : Converter<DevtoolsMode>() {

  override fun toString(value: DevtoolsMode?): String? = value?.name

  override fun fromString(value: String): DevtoolsMode? {
    for (mode in DevtoolsMode.values()) {
      if (mode.name == value) {
        return mode
      }
    }
    return null
  }
}
