/*
 * Mutable holder for a list of import strings and a single short import string.
 */
package com.telsaria.ampsbb.util

class GenericStringModel {
    val imports: MutableList<String> = ArrayList()
    var shortImport = ""
}
