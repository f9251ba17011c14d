/*
 * Wraps one GrayTextNode, sharing the section's project, settings and scope, in a list.
 */
package com.telsaria.ampsbb.kafka.topic

import com.telsaria.ampsbb.structure.NavigatorSectionBase

fun NavigatorSectionBase.createGrayTextNode(text: String): List<GrayTextNode> {
    return listOf(GrayTextNode(project, text, settings, nodeScope))
}
