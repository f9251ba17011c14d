package com.telsaria.ampjpb.ui.settings.db

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.help.JpaHelpConstants
import com.telsaria.ampjpb.help.helpUrlWithoutPrefix
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.intellij.ide.BrowserUtil
import com.intellij.ui.ContextHelpLabel
import com.intellij.util.ui.components.BorderLayoutPanel
import javax.swing.JComponent

/**
 * Wraps a field with the help icon describing the Velocity template used for changelogs; by
 * default the "learn more" link opens the Liquibase settings help page.
 */
fun wrapToVelocityHelpPanel(field: JComponent, helpUrl: String = helpUrlWithoutPrefix(JpaHelpConstants.PluginDoc.liquibaseSettings)): JComponent =
        wrapToHelpPanel(field,
                        MainResourceBundle.message("velocity.template"),
                        LiquibaseResourceBundle.message("changelog.velocity.template.description"),
                        helpUrl)


/**
 * Field fills the center and the context help icon sits on the right, with 10px horizontal and 4px
 * vertical gaps.
 */
fun wrapToHelpPanel(field: JComponent, title: String, description: String, helpUrl: String): JComponent =
        BorderLayoutPanel(10, 4).apply {
            addToCenter(field)
            // The link opens helpUrl in the external browser only when clicked.
            addToRight(ContextHelpLabel.createWithLink(title, description, MainResourceBundle.message("learn.more"), { BrowserUtil.browse(helpUrl) }))
        }
