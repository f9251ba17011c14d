// Stand-in for the IntelliJ Platform's classFilter.ClassFilter: a class name pattern ("java.*"), enabled or not.
package com.intellij.ui.classFilter;

public class ClassFilter implements Cloneable {
    public static final ClassFilter[] EMPTY_ARRAY = new ClassFilter[0];
    private String myPattern;
    private boolean myEnabled = true;

    public ClassFilter() { this(""); }

    public ClassFilter(String pattern) { myPattern = pattern; }

    public String getPattern() { return myPattern; }

    public void setPattern(String pattern) { myPattern = pattern; }

    public boolean isEnabled() { return myEnabled; }

    public void setEnabled(boolean enabled) { myEnabled = enabled; }

    /** Whether the class name matches the pattern ('*' stands for any run of characters). */
    public boolean matches(String name) {
        StringBuilder regex = new StringBuilder();
        for (char c : myPattern.toCharArray()) regex.append(c == '*' ? ".*" : java.util.regex.Pattern.quote(String.valueOf(c)));
        return name.matches(regex.toString());
    }

    @Override public String toString() { return myPattern; }

    @Override
    public ClassFilter clone() {
        ClassFilter copy = new ClassFilter(myPattern);
        copy.myEnabled = myEnabled;
        return copy;
    }
}
