/*
 * Icons for Spring Cloud items; each provider icon reuses the cloud icon, which is itself the MVC
 * bean class icon from SpringIcons.
 */
package com.telsaria.ampsbb.cloud

import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.util.IconLoader
import javax.swing.Icon

object CloudIcons {
  private fun load(path: String) =
    IconLoader.getIcon(path, CloudIcons::class.java)

  val cloud: Icon = SpringIcons.BeanClasses.mvcIcon

  object Providers {
    val git: Icon = cloud
    val native: Icon = cloud
    val jdbc: Icon = cloud
    val vault: Icon = cloud
  }
}
