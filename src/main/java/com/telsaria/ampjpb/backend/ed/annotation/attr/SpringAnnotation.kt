/*
 * Lists the Spring annotations as enum constants, each reporting the SPRING vendor through one
 * shared property.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampjpb.backend.ed.annotation.Annotation

enum class SpringAnnotation : AnnotationDescriptor {

    NumberFormat,
    CreatedBy,
    CreatedDate,
    LastModifiedBy,
    LastModifiedDate;

    override val vendor: Annotation.Vendor = Annotation.Vendor.SPRING

}
