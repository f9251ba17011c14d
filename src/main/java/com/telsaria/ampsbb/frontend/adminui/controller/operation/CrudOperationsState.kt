/*
 * Persisted map from setting keys to qualified class names, serialized as an XML collection.
 */
package com.telsaria.ampsbb.frontend.adminui.controller.operation

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.util.xmlb.annotations.XCollection

class CrudOperationsState: PgKeepClassMembers {
    @XCollection
    val configPaths = mutableMapOf<String, String?>()
}
