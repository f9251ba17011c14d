/*
 * Describes where a new property is placed: at a limit named First, Last or CorrespondingGroup, or
 * before or after an existing anchor property.
 */
package com.telsaria.ampintellij.properties

sealed class PropertyCreationPosition {

    sealed class LimitPosition : PropertyCreationPosition() {
        object First : LimitPosition()
        object Last : LimitPosition()
        object CorrespondingGroup : LimitPosition()
    }

    sealed class AnchoredPropertyPosition(val anchorProperty: SpringProperty) : PropertyCreationPosition() {
        class After(anchorProperty: SpringProperty) : AnchoredPropertyPosition(anchorProperty)
        class Before(anchorProperty: SpringProperty) : AnchoredPropertyPosition(anchorProperty)
    }
}
