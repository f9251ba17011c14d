/*
 * Lists the Hibernate Validator constraints the generator knows as descriptors, each constant
 * carrying the same vendor value.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampjpb.backend.ed.annotation.Annotation

/**
 * Hibernate Validator's own constraints (org.hibernate.validator.constraints; the duration ones in
 * its time subpackage).
 */
enum class HibernateConstraintAnnotation : ConstraintAnnotation {
    Length,
    CodePointLength,
    CreditCardNumber,
    Currency,
    Range,
    DurationMin,
    DurationMax,
    LuhnCheck,
    URL,
    ;

    override val vendor: Annotation.Vendor = Annotation.Vendor.HIBERNATE_VALIDATION
}
