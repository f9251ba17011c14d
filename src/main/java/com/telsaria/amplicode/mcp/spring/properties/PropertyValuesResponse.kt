/*
 * Serializable response holding property names mapped to their string values.
 */
package com.telsaria.amplicode.mcp.spring.properties

import kotlinx.serialization.Serializable

@Serializable
class PropertyValuesResponse(val properties: Map<String, String>)
