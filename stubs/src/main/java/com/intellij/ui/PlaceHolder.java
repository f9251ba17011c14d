// Stand-in for the IntelliJ Platform's PlaceHolder: something that knows the place (component) it sits in.
package com.intellij.ui;

public interface PlaceHolder {
    void setPlace(String place);

    default String getPlace() { return null; }
}
