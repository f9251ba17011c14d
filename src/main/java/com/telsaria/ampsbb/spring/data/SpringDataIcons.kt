/*
 * Holds the shared Swing icons for the Spring Data query method marker and the custom repository
 * intention.
 */
package com.telsaria.ampsbb.spring.data

import com.intellij.icons.AllIcons

import javax.swing.Icon

object SpringDataIcons {
    val QueryMethod: Icon = AllIcons.Diff.MagicResolveToolbar
    val CREATE_CUSTOM_REPO_CUSTOM_INTENTION_ICON: Icon = AllIcons.Actions.QuickfixBulb
}
