/*
 * Declares a single check for whether a word is reserved in a SQL dialect.
 */
package com.telsaria.ampjpb.backend.ed.ddl;

public interface DbDialect {

    boolean isReservedKeyword(String word);
}
