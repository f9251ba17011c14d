/*
 * Loads the Yandex Cloud icons once, when the object is first used, from SVG resources that sit
 * beside this class's package.
 */
package com.telsaria.ampintellij.yc

import com.intellij.openapi.util.IconLoader
import javax.swing.Icon

/**
 * Icons of the Yandex Cloud views: the cloud, access keys, service accounts and users.
 */
object YandexIcons {
    /**
     * The path is resolved through this class, so the icon files must be resources on its class
     * path.
     */
    private fun load(path: String): Icon = IconLoader.getIcon(path, YandexIcons::class.java)

    val yc: Icon = load("com/telsaria/ampintellij/yc/icons/yc.svg")
    val key: Icon = load("com/telsaria/ampintellij/yc/icons/key.svg")
    val sa: Icon = load("com/telsaria/ampintellij/yc/icons/serviceAccount.svg")
    val user: Icon = load("com/telsaria/ampintellij/yc/icons/user.svg")
}
