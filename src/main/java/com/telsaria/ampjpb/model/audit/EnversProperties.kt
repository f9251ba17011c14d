/*
 * Immutable holder for audit naming and flag settings, with defaults such as the "_aud" table
 * suffix and "rev"/"revtype" column names; copy() yields variants with individual settings
 * changed.
 */
package com.telsaria.ampjpb.model.audit

data class EnversProperties(
        val auditTablePrefix: String = "",
        val auditTableSuffix: String = "_aud",
        val revisionFieldName: String = "rev",
        val revisionTypeFieldName: String = "revtype",
        val defaultCatalog: String? = null,
        val defaultSchema: String? = null,
        val isAuditVersion: Boolean = false,
        val trackEntitiesChanged: Boolean = false,
        val globalWithModifiedFlag: Boolean = false,
        val modifiedFlagSuffix: String = "_mod"
)
