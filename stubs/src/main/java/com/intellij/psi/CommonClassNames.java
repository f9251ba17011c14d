// Stand-in for the IntelliJ Platform's CommonClassNames: qualified names of the common JDK classes.
package com.intellij.psi;

public interface CommonClassNames {
    String JAVA_LANG_OBJECT = "java.lang.Object";
    String JAVA_LANG_STRING = "java.lang.String";
    String JAVA_LANG_CHAR_SEQUENCE = "java.lang.CharSequence";
    String JAVA_UTIL_COLLECTION = "java.util.Collection";
}
