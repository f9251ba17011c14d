/*
 * Lets callers get and set the expression on any constraint type that carries one.
 */
package com.telsaria.ampjpb.model.constraint;

/**
 * A constraint with a regular expression parameter (Pattern, Email, Hibernate's URL).
 */
public interface RegexpConstraint {
    String getRegexp();

    void setRegexp(String regexp);
}
