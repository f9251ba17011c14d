// Stand-in for the Kotlin plug-in's KotlinIllegalArgumentExceptionWithAttachments.
package org.jetbrains.kotlin.utils.exceptions;

import org.jetbrains.kotlin.utils.KotlinExceptionWithAttachments;

public class KotlinIllegalArgumentExceptionWithAttachments extends IllegalArgumentException implements KotlinExceptionWithAttachments {
    public KotlinIllegalArgumentExceptionWithAttachments(String message) { super(message); }
}
