// Stand-in for the IntelliJ Platform's EnvironmentVariable: a name and value of a process environment, predefined ones read-only.
package com.intellij.execution.util;

public class EnvironmentVariable {
    private String myName;
    private String myValue;
    private final boolean myIsPredefined;

    public EnvironmentVariable(String name, String value, boolean isPredefined) {
        myName = name;
        myValue = value;
        myIsPredefined = isPredefined;
    }

    public String getName() { return myName; }

    public void setName(String name) { myName = name; }

    public String getValue() { return myValue; }

    public void setValue(String value) { myValue = value; }

    public boolean getIsPredefined() { return myIsPredefined; }
}
