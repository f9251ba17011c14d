/*
 * Loads promo GIF images from the classpath as Swing ImageIcons, one property per promo.
 */
package com.telsaria.training

import javax.swing.Icon
import javax.swing.ImageIcon

@Suppress("PgBundleNamesUsage")
internal object Icons {

    /**
     * The path is resolved by the class loader of Icons, so it is classpath-relative with no
     * leading slash.
     */
    private fun load(path: String): Icon {
        return ImageIcon(javaClass.classLoader.getResource(path))
    }

    /**
     * Like the other properties, this is loaded eagerly when the Icons object is first
     * initialised.
     */
    val entityPromo: Icon = load("com/telsaria/training/gifs/domain-objects/jpa-entity.gif")

    val dtoClassPromo: Icon = load("com/telsaria/training/gifs/dto/dto-class-based.gif")

    val dtoInterfacePromo: Icon = load("com/telsaria/training/gifs/dto/dto-interface-based.gif")

    val injectFieldPromo: Icon = load("com/telsaria/training/gifs/inject/inject-field.gif")

    val injectConstructorPromo: Icon = load("com/telsaria/training/gifs/inject/inject-constructor.gif")

    val injectLombokPromo: Icon = load("com/telsaria/training/gifs/inject/inject-with-lombok.gif")

}
