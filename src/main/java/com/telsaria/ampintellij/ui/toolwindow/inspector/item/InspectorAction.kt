/*
 * Lets an action list the InspectorModel classes it applies to.
 */
package com.telsaria.ampintellij.ui.toolwindow.inspector.item

interface InspectorAction {
    val acceptableModelClasses: List<Class<out InspectorModel>>
}
