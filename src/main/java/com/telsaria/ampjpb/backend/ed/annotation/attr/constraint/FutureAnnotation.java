/*
 * Ties the Future constraint to the common constraint base, which supplies all its handling; the
 * constructor only passes the enum constant.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr.constraint;

import com.telsaria.ampjpb.backend.ed.annotation.attr.AbstractConstraintAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaConstraintAnnotation;

/**
 * The Future constraint: only its message parameter.
 */
public class FutureAnnotation extends AbstractConstraintAnnotation {
    public FutureAnnotation() {
        super(JpaConstraintAnnotation.Future);
    }
}
