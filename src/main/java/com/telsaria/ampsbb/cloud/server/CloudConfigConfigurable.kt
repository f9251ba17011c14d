/*
 * A disposable settings page for one config-server model: it holds the model, builds its panel,
 * reports validation problems and applies edits.
 */
package com.telsaria.ampsbb.cloud.server

import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo

interface CloudConfigConfigurable<T : CloudConfigServerModel.ConfigModel> : Disposable {

    val model: T

    fun panel(): DialogPanel

    fun apply()

    fun validateAll(): List<ValidationInfo>
}
