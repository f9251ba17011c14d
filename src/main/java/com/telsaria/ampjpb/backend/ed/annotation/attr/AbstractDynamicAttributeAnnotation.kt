/*
 * Descriptor-backed annotation whose descriptor is a JPA attribute annotation.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

abstract class AbstractDynamicAttributeAnnotation(
        descriptor: JpaAttributeAnnotation
): AbstractDynamicAnnotation<JpaAttributeAnnotation>(descriptor)
