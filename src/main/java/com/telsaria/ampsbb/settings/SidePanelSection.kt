/*
 * Holds the title shown for one entry in the side list.
 */
package com.telsaria.ampsbb.settings

data class SidePanelSection(val title: String)
