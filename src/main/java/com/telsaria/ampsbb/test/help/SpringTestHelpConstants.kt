/*
 * Holds one help id, test, built once when the object initializes by passing a documentation
 * address to SpringHelpConstants.completeId.
 */
package com.telsaria.ampsbb.test.help

import com.telsaria.ampsbb.help.SpringHelpConstants

/**
 * Help topics of the Spring test generation; like the other help ids they carry the documentation
 * URL after SpringHelpConstants.HELP_TOPIC_PREFIX.
 */
object SpringTestHelpConstants {
    val test: String = SpringHelpConstants.completeId("https://docs.spring.io/spring-boot/reference/testing/index.html")
}
