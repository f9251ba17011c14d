/*
 * Gives Email the same parameter handling as Pattern by passing the Email constant to
 * PatternAnnotation's constructor.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr.constraint;

import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaConstraintAnnotation;

/**
 * The Email constraint: the message and, as for Pattern, an optional regexp.
 */
public class EmailAnnotation extends PatternAnnotation {
    public EmailAnnotation() {
        super(JpaConstraintAnnotation.Email);
    }
}
