package com.telsaria.ampintellij.ui.structure

/**
 * Marker for sections whose children are computed on demand when looking up a file
 */
interface LightWeightSection
