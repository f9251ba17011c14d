/*
 * Holds the popup place string for the Spring structure view's context menu.
 */
package com.telsaria.ampsbb.action

import com.intellij.openapi.actionSystem.ActionPlaces

object SpringBuddyActionPlaces {
    val SPRING_STRUCTURE_POPUP = ActionPlaces.getActionGroupPopupPlace("SbbStructurePopup")
}
