package com.telsaria.ampjpb.ui.toolwindow.structure.node2

/**
 * Marks the structure node that holds the persistence units (and the other persistence technologies)
 * of a module: creation actions that act on the whole persistence layer are offered on it.
 */
interface PersistenceUnitsSection
