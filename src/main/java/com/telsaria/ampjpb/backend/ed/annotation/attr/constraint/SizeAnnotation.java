/*
 * Binds the Size constraint to AbstractSizeAnnotation, the same size handling that Hibernate's
 * Length and CodePointLength use.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr.constraint;

import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaConstraintAnnotation;

/**
 * The Size constraint: message, min and max.
 */
public class SizeAnnotation extends AbstractSizeAnnotation {
    public SizeAnnotation() {
        super(JpaConstraintAnnotation.Size);
    }
}
