// Stand-in for the IntelliJ Platform's DependentLanguage: a language that lives inside another.
package com.intellij.lang;

public interface DependentLanguage {
}
