/*
 * Enumerates the two access levels, protected and private, that this setting offers.
 */
package com.telsaria.ampjpb.config;

public enum FieldAccessModifier {
    PROTECTED, PRIVATE
}
