/*
 * Binds the shared min and max handling in MinMaxAnnotation to the Max constraint.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr.constraint;

import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaConstraintAnnotation;

/**
 * The Max constraint.
 */
public class MaxAnnotation extends MinMaxAnnotation {
    public MaxAnnotation() {
        super(JpaConstraintAnnotation.Max);
    }
}
