/*
 * Ties the Positive constraint to the common constraint base, which supplies all of its handling;
 * the constructor passes only the enum constant.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr.constraint;

import com.telsaria.ampjpb.backend.ed.annotation.attr.AbstractConstraintAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaConstraintAnnotation;

/**
 * The Positive constraint: only its message parameter.
 */
public class PositiveAnnotation extends AbstractConstraintAnnotation {
    public PositiveAnnotation() {
        super(JpaConstraintAnnotation.Positive);
    }
}
