package com.telsaria.ampsbb.delegate

/**
 * A group of delegate candidates: its label (shown as a separator) and its priority (candidates sort by it; -1 sorts
 * last). Groups with the same name and priority are equal, so candidates group by them.
 */
data class ElementGroup(val name: String, val priority: Int)
