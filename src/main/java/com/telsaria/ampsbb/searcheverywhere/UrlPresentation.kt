/*
 * Wraps another item presentation, passing its text and icon through unchanged and appending the
 * endpoint's request methods to its location string.
 */
package com.telsaria.ampsbb.searcheverywhere

import com.telsaria.ampsbb.model.spring.controller.RequestMethod
import com.intellij.navigation.ItemPresentation
import javax.swing.Icon

/**
 * Presentation of an URL navigation item (endpoint)
 */
internal class UrlPresentation(
    private val originalPresentation: ItemPresentation,
    val requestMethods: List<RequestMethod>
) : ItemPresentation {

    /**
     * The wrapped text is the URL given to the navigation item.
     */
    override fun getPresentableText(): String? {
        // Just show URL
        return originalPresentation.presentableText
    }

    /**
     * A missing wrapped location stays null even when methods are known, and an empty method list
     * leaves the location unchanged.
     */
    override fun getLocationString(): String? {
        val originalLocation = originalPresentation.locationString ?: return null
        if (requestMethods.isEmpty()) {
            return originalLocation
        }

        // Build a string for request methods e.g.: [GET|POST]
        val postfix = requestMethods.map { it.text }.joinToString("|", "[", "]")

        // Example: location "DemoController" with methods GET and POST becomes "DemoController
        // [GET|POST]", each method shown by its text.
        return "$originalLocation ${postfix}"
    }

    /**
     * The flag is forwarded unchanged.
     */
    override fun getIcon(unused: Boolean): Icon? {
        return originalPresentation.getIcon(unused)
    }

}
