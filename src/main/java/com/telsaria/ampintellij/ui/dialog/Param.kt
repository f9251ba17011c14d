/*
 * A mutable name/value pair that the parameter table edits in place through its setters.
 */
package com.telsaria.ampintellij.ui.dialog

interface Param {
    public var name: String
    public var value: String
}
