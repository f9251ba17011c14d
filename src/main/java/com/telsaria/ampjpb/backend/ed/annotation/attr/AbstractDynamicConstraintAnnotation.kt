/*
 * Descriptor-backed annotation whose descriptor is a constraint annotation.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

abstract class AbstractDynamicConstraintAnnotation(
        descriptor: ConstraintAnnotation
): AbstractDynamicAnnotation<ConstraintAnnotation>(descriptor)
