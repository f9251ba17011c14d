/*
 * Describes a class by its simple name and package name, and fqn joins the two.
 */
package com.telsaria.ampjpb.model

import com.intellij.openapi.util.text.StringUtil

interface ClassModel {
    val className: String
    val packageName: String
    val fqn: String
        get() = StringUtil.getQualifiedName(packageName, className)
}
