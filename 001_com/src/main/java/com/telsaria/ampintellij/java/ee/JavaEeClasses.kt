package com.telsaria.ampintellij.java.ee

/**
 * One shared delegate; nested object names under JavaEeClasses become package segments.
 */
private val descriptorDelegate = JavaEeClassDescriptorDelegate(JavaEeClasses::class)
