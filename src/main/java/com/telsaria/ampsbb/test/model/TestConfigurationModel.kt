/*
 * Test model with optional class info and a proxyBeanMethods flag that is true by default.
 */
package com.telsaria.ampsbb.test.model

import com.telsaria.ampsbb.ui.create.clazz.ClassInfo

class TestConfigurationModel(
    val classInfo: ClassInfo? = null,
    val proxyBeanMethods: Boolean = true
) : TestModel {

}
