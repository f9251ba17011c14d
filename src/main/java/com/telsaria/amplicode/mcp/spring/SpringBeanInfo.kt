/*
 * Serializable bean description with name, kind and optional project path.
 */
package com.telsaria.amplicode.mcp.spring

import kotlinx.serialization.Serializable

@Serializable
class SpringBeanInfo(
    val qualifiedName: String,
    val beanKind: BeanKind,
    val pathInProject: String?,
)
