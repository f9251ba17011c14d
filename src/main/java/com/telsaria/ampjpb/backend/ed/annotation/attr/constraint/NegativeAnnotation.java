/*
 * Ties the Negative constraint to the common constraint base, which supplies all of its handling;
 * the constructor passes only the enum constant.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr.constraint;

import com.telsaria.ampjpb.backend.ed.annotation.attr.AbstractConstraintAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaConstraintAnnotation;

/**
 * The Negative constraint: only its message parameter.
 */
public class NegativeAnnotation extends AbstractConstraintAnnotation {
    public NegativeAnnotation() {
        super(JpaConstraintAnnotation.Negative);
    }
}
