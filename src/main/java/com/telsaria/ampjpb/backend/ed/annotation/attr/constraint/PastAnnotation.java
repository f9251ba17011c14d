/*
 * Ties the Past constraint to the common constraint base, which supplies all its handling; the
 * constructor passes only the enum constant.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr.constraint;

import com.telsaria.ampjpb.backend.ed.annotation.attr.AbstractConstraintAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaConstraintAnnotation;

/**
 * The Past constraint: only its message parameter.
 */
public class PastAnnotation extends AbstractConstraintAnnotation {
    public PastAnnotation() {
        super(JpaConstraintAnnotation.Past);
    }
}
