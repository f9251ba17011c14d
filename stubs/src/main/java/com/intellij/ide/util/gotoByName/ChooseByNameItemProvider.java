// Stand-in for the IntelliJ Platform's ChooseByNameItemProvider: finds the elements whose names match a pattern.
package com.intellij.ide.util.gotoByName;

/**
 * Declares none of the platform interface's methods, such as filterNames and filterElements.
 */
public interface ChooseByNameItemProvider {
}
