/*
 * Resolves annotation names for the Spring vendor, using the org.springframework.data.annotation
 * package as prefix.
 */
package com.telsaria.ampjpb.backend.ed.annotation

class SpringDataAnnotationFqnResolver : JavaAnnotationFqnResolver() {
    override val prefix: String = "org.springframework.data.annotation";
    override val vendor: Annotation.Vendor = Annotation.Vendor.SPRING;
}
