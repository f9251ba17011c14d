// Stand-in for the Kotlin plug-in's KotlinExceptionWithAttachments: an exception that carries named attachments.
package org.jetbrains.kotlin.utils;

public interface KotlinExceptionWithAttachments {
}
