/*
 * Marks a value that can report whether it still holds its default.
 */
package com.telsaria.ampsbb.ui

interface WithDefaultValue {

    val isDefault: Boolean
}
