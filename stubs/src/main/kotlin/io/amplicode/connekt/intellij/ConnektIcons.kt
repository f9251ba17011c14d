// Stand-in for the Connekt HTTP client plug-in's ConnektIcons: blank placeholders where the plug-in has its images.
package io.amplicode.connekt.intellij

import com.intellij.openapi.util.IconLoader
import javax.swing.Icon

object ConnektIcons {
    @JvmField
    val CONNEKT_SCRIPT_ICON: Icon = IconLoader.getIcon("/icons/connekt.svg", ConnektIcons::class.java)
}
