package com.telsaria.ampintellij.kubernetes.schema

/**
 * A schema counts as a resource only if it declares both apiVersion and kind; a null properties
 * map gives false.
 */
fun Schema.isResourceDefinition() = properties?.containsKey("apiVersion") == true && properties?.containsKey("kind") == true
