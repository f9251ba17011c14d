/*
 * Gives a resource optional browse targets, none by default, opened through the IDE's browser
 * utility.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.resources

import com.intellij.ide.BrowserUtil

interface BrowsableResource {
    val browseTargets: Set<String>
        get() = emptySet()

    fun openInBrowser(target: String) = BrowserUtil.open(target)
}
