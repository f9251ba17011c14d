/*
 * Ties the PositiveOrZero constraint to the common constraint base, which supplies all of its
 * handling; the constructor passes only the enum constant.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr.constraint;

import com.telsaria.ampjpb.backend.ed.annotation.attr.AbstractConstraintAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaConstraintAnnotation;

/**
 * The PositiveOrZero constraint: only its message parameter.
 */
public class PositiveOrZeroAnnotation extends AbstractConstraintAnnotation {
    public PositiveOrZeroAnnotation() {
        super(JpaConstraintAnnotation.PositiveOrZero);
    }
}
