/*
 * Fixes the item type of the item picker to modules and supplies a localized default title.
 */
package com.telsaria.ampsbb.util

import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.module.Module

abstract class SelectModulePopUp(
    modules: List<Module>,
    title: String = SpringBundle.message("select.module.pop.up.title")
) : SelectItemPopUp<Module>(title, modules)
