// Stand-in for the IntelliJ Platform's IndexNotReadyException: thrown where indexes are asked for in dumb mode.
package com.intellij.openapi.project;

public class IndexNotReadyException extends RuntimeException {
    public IndexNotReadyException() {
        super("Please change caller according to the dumb mode rules");
    }
}
