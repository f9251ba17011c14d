/*
 * Shared names for the JavaScript plugin, the generator package and template, and the default
 * frontend directory.
 */
package com.telsaria.ampsbb.frontend

object FrontConstants {

    const val JS_PLUGIN_ID = "JavaScript"

    const val GENERATOR_APP_TEMPLATE = "react-admin"

    const val GENERATOR_PACKAGE = "@amplicode/create-amplicode"

    const val DEFAULT_PROJECT_DIR = "webapp"

}
