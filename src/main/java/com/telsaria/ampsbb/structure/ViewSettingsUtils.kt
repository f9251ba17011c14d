/*
 * Narrows view settings to SbbViewSettings, giving null for any other implementation.
 */
package com.telsaria.ampsbb.structure

import com.intellij.ide.projectView.ViewSettings

fun ViewSettings.asSpringBuddySettings(): SbbViewSettings? {
    return this as? SbbViewSettings
}
