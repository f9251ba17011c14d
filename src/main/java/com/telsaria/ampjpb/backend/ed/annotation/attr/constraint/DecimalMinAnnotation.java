/*
 * Binds the shared decimal min and max logic to the DecimalMin constraint; all parameter handling
 * lives in DecimalMinMaxAnnotation.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr.constraint;

import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaConstraintAnnotation;

/**
 * The DecimalMin constraint.
 */
public class DecimalMinAnnotation extends DecimalMinMaxAnnotation {
    public DecimalMinAnnotation() {
        super(JpaConstraintAnnotation.DecimalMin);
    }
}
