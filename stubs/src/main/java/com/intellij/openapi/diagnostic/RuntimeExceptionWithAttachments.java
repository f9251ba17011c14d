// Stand-in for the IntelliJ Platform's RuntimeExceptionWithAttachments: an exception with extra text for the report.
package com.intellij.openapi.diagnostic;

/**
 * Takes no attachments, unlike the platform's constructors, which accept Attachment arguments.
 */
public class RuntimeExceptionWithAttachments extends RuntimeException {
    public RuntimeExceptionWithAttachments(String message) {
        super(message);
    }

    public RuntimeExceptionWithAttachments(String message, Throwable cause) {
        super(message, cause);
    }
}
