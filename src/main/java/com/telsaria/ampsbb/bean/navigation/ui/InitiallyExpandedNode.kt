package com.telsaria.ampsbb.bean.navigation.ui

/**
 * Marker interface to show that the node has to be initially expanded.
 */
interface InitiallyExpandedNode
