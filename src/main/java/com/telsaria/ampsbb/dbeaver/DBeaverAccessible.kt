/*
 * Reads and writes one registry flag through the IDE Registry on every access, caching nothing
 * here.
 */
package com.telsaria.ampsbb.dbeaver

import com.intellij.openapi.util.registry.Registry

class DBeaverAccessible {
    companion object {
        var accessible: Boolean
            get() = Registry.get("com.telsaria.amplicode.dbeaver.api-accessible").asBoolean()
            set(value) = Registry.get("com.telsaria.amplicode.dbeaver.api-accessible").setValue(value)
    }
}
