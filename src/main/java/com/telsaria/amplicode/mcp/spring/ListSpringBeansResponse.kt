/*
 * Serializable wrapper that returns the bean list under one data field.
 */
package com.telsaria.amplicode.mcp.spring

import kotlinx.serialization.Serializable

@Serializable
class ListSpringBeansResponse (val data: List<SpringBeanInfo>)
