/*
 * Plain bean of Hibernate Envers audit options, each written as an XML attribute. Strings start as
 * null and flags as false, so an unsaved state carries no prefixes, suffixes, names or schema.
 * HibernateEnversManager owns the single live instance per project and saves it as it is.
 */
package com.telsaria.ampjpb.config

import com.intellij.util.xmlb.annotations.Attribute

class HibernateEnversState {
    @Attribute("useSpringProperties")
    var useSpringProperties: Boolean = false

    @Attribute("auditTablePrefix")
    var auditTablePrefix: String? = null

    @Attribute("auditTableSuffix")
    var auditTableSuffix: String? = null

    @Attribute("revisionFieldName")
    var revisionFieldName: String? = null

    @Attribute("revisionTypeFieldName")
    var revisionTypeFieldName: String? = null

    @Attribute("defaultSchema")
    var defaultSchema: String? = null

    @Attribute("isAuditVersion")
    var isAuditVersion: Boolean = false

    @Attribute("trackEntitiesChanged")
    var trackEntitiesChanged: Boolean = false

    @Attribute("globalWithModifiedFlag")
    var globalWithModifiedFlag: Boolean = false

    @Attribute("modifiedFlagSuffix")
    var modifiedFlagSuffix: String? = null
}
