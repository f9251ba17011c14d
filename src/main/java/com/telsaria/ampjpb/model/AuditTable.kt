/*
 * Names an audit table by value, with an optional schema that defaults to null.
 */
package com.telsaria.ampjpb.model

class AuditTable(val value: String, val schema: String? = null)
