/*
 * Pairs a data source's name and owning module with its connection properties.
 */
package com.telsaria.ampdepl

import com.intellij.openapi.module.Module

data class DataSource(val name: String, val module: Module, val properties: DataSourceProperties)
