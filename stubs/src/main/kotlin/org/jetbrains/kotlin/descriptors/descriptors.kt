// Stand-in for the Kotlin plug-in's K1 descriptors. The stand-in runs the K2 analysis API only: no descriptor is ever made.
package org.jetbrains.kotlin.descriptors

/**
 * Empty, unlike the plug-in's descriptor with its name and containing declaration.
 */
interface DeclarationDescriptor

interface CallableDescriptor : DeclarationDescriptor

interface ClassDescriptor : DeclarationDescriptor

interface CallableMemberDescriptor : CallableDescriptor
