/*
 * Persisted description of one profile entry, written by the platform XML serializer as a profile
 * tag whose properties become attributes; a blank name and the PROFILE type are the defaults.
 */
package com.telsaria.ampsbb.settings.configurable

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.Tag

@Tag("profile")
class ProfileItem : PgKeepClassMembers {
    @get:Attribute("profileName")
    var profileName: String = ""
    @get:Attribute("isCreatedByUser")
    var isCreatedByUser: Boolean = false
    @get:Attribute("isInTestRoot")
    var isInTestRoot: Boolean = false
    @get:Attribute("type")
    var type: ProfileType = ProfileType.PROFILE
    @get:Attribute("moduleName")
    var moduleName: String = ""
}
