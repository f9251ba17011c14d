/*
 * Binds the shared min and max handling in MinMaxAnnotation to the Min constraint.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr.constraint;

import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaConstraintAnnotation;

/**
 * The Min constraint.
 */
public class MinAnnotation extends MinMaxAnnotation {
    public MinAnnotation() {
        super(JpaConstraintAnnotation.Min);
    }
}
