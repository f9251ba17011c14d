/*
 * Common type for annotation models, identified by class name; NULL_ANNOTATION reports "NULL".
 */
package com.telsaria.ampjpb.util.annotation;

public interface Annotation {
    Annotation NULL_ANNOTATION = () -> "NULL";

    String getClassName();
}
