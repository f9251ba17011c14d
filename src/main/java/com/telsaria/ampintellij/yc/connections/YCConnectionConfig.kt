/*
 * Settings record serialized as a config element under each named connection. It holds the auth
 * type, which defaults to TOKEN, plus an optional key file path and CLI profile.
 */
package com.telsaria.ampintellij.yc.connections

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.Tag

@Tag("config")
class YCConnectionConfig : PgKeepClassMembers {

    @get:Attribute("type")
    var type: YCConnectionType = YCConnectionType.TOKEN

    @get:Tag("sa-key-file")
    var serviceAccountKeyFile: String? = null

    @get:Tag("yc-profile")
    var cliProfile: String? = null
}
