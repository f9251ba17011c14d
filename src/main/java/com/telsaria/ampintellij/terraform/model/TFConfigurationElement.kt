/*
 * Gives every configuration element a single string reference, ref.
 */
package com.telsaria.ampintellij.terraform.model

interface TFConfigurationElement {
    val ref: String
}
