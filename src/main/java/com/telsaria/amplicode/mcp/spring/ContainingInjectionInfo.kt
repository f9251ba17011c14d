/*
 * Serializable entry for one dependency a bean injects; its type name and path may be null.
 */
package com.telsaria.amplicode.mcp.spring

import kotlinx.serialization.Serializable

@Serializable
class ContainingInjectionInfo (val name: String, val qualifiedName:String?, val filePath:String?)
