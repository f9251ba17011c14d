/*
 * Shared icon constants for the bean navigation UI, taken from the platform icon set and
 * SpringIcons.
 */
package com.telsaria.ampsbb.bean.navigation.ui

import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.icons.AllIcons
import javax.swing.Icon

object BeanNavigationIcons {
    val inherited: Icon = AllIcons.Chooser.Top
    val injected: Icon = SpringIcons.Navigation.injection
}
