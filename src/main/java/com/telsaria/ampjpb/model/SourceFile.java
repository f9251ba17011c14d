/*
 * Declares one method returning a reference string.
 */
package com.telsaria.ampjpb.model;

public interface SourceFile {

    String getReference();
}
