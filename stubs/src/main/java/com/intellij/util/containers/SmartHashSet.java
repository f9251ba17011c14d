// Stand-in for the IntelliJ Platform's SmartHashSet: a set made for few elements.
package com.intellij.util.containers;

import java.util.HashSet;

public class SmartHashSet<T> extends HashSet<T> {
}
