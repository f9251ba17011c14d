/*
 * Settings-page contract for one test model type T, extending IntelliJ's Configurable with model
 * binding, banner and icon presentation, a help id and whole-page validation.
 */
package com.telsaria.ampsbb.test

import com.telsaria.ampsbb.test.model.TestModel
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.ui.ValidationInfo
import javax.swing.Icon

interface TestConfigurable<T : TestModel> : Configurable {

    fun setModel(model: TestModel)

    fun getModel(): T?

    fun getBannerSlogan(): String?

    fun getIcon(expanded: Boolean): Icon?

    fun getHelpId(): String?

    fun validateAll(): List<ValidationInfo>
}
