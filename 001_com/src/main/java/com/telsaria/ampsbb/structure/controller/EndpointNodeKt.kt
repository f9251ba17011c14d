package com.telsaria.ampsbb.structure.controller

import com.telsaria.ampjpb.util.module
import com.intellij.openapi.module.Module

fun EndpointNode.module(): Module? {
    // Returns null for nodes without endpoint info or a PSI element.
    val item = value as? EndpointNodeItem ?: return null
    val value = item.value ?: return null
    val psiElement = value.psiElement ?: return null
    return psiElement.module()
}
