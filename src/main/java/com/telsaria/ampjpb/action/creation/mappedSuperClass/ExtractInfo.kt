/*
 * Base for extract entries: a mutable selection flag plus related methods.
 */
package com.telsaria.ampjpb.action.creation.mappedSuperClass

import com.telsaria.ampjpb.model.MethodPsi

abstract class ExtractInfo(var isSelected: Boolean = false, val relatedMethods: MutableSet<MethodPsi> = mutableSetOf())
