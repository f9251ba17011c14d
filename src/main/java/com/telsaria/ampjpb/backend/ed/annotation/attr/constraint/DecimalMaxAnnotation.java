/*
 * Binds the shared decimal min and max logic to the DecimalMax constraint; all parameter handling
 * lives in DecimalMinMaxAnnotation.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr.constraint;

import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaConstraintAnnotation;

/**
 * The DecimalMax constraint.
 */
public class DecimalMaxAnnotation extends DecimalMinMaxAnnotation {
    public DecimalMaxAnnotation() {
        super(JpaConstraintAnnotation.DecimalMax);
    }
}
