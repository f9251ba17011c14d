/*
 * Extends the platform view settings with three display switches the structure tree reads.
 */
package com.telsaria.ampsbb.structure

import com.intellij.ide.projectView.ViewSettings

interface SbbViewSettings : ViewSettings {
    fun showElementModule(): Boolean
    fun showElementPackage(): Boolean
    fun showEndpointRequestMethod(): Boolean
}
