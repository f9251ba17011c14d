/*
 * Unchecked exception that only passes its message to RuntimeException.
 */
package com.telsaria.ampjpb.intention

class ExtractJpqlQueryException(msg: String) : RuntimeException(msg)
