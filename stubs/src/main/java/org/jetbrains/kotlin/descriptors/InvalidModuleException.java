// Stand-in for the Kotlin plug-in's InvalidModuleException: thrown when a disposed module is used.
package org.jetbrains.kotlin.descriptors;

public class InvalidModuleException extends IllegalStateException {
    public InvalidModuleException(String message) { super(message); }
}
