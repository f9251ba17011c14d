/*
 * Ties the NotNull constraint to the common constraint base, which supplies all its handling; the
 * constructor passes only the enum constant.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr.constraint;

import com.telsaria.ampjpb.backend.ed.annotation.attr.AbstractConstraintAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaConstraintAnnotation;

/**
 * The NotNull constraint: only its message parameter.
 */
public class NotNullAnnotation extends AbstractConstraintAnnotation {
    public NotNullAnnotation() {
        super(JpaConstraintAnnotation.NotNull);
    }
}
