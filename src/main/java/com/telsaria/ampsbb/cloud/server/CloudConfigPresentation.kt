/*
 * Describes how a config provider is shown and identified. The profile name is what a configurer
 * enables or disables. Default is a plain holder for the values.
 */
package com.telsaria.ampsbb.cloud.server

import javax.swing.Icon

interface CloudConfigPresentation {
    val name: String
    val profileName: String
    val prefix: String
    val icon: Icon
    val description: String
    val helpId: String?

    class Default(
        override val name: String,
        override val profileName: String,
        override val prefix: String,
        override val icon: Icon,
        override val description: String,
        override val helpId: String?
    ) : CloudConfigPresentation

}
