/*
 * Immutable result of the editor: bean name, optional configuration class and property prefix.
 */
package com.telsaria.ampsbb.jpa.datasource

import com.telsaria.ampsbb.ui.create.clazz.ClassInfo

class DataSourceBeanInfo(
    val dataSourceName: String,
    val classInfo: ClassInfo?,
    val dataSourcePrefix: String,
)
