package com.telsaria.ampjpb.backend.ed.annotation.attr

/**
 * Marker type for descriptors of constraint annotations. It adds no members to
 * AnnotationDescriptor.
 */
interface ConstraintAnnotation : AnnotationDescriptor
