/*
 * Serializable result pairing text with a source that may be null.
 */
package com.telsaria.amplicode.mcp.common

import kotlinx.serialization.Serializable

@Serializable
class ClassFile(val source: String?, val text: String)
