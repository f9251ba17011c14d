package com.telsaria.ampintellij.ui.structure

/**
 * Marks a tree node that is expanded as soon as it is shown (see [ChildNodesAutoExpandListener]).
 */
interface AutoExpandedNode
