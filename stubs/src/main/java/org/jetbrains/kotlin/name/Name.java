// Stand-in for the Kotlin plug-in's Name: one segment of a qualified name.
package org.jetbrains.kotlin.name;

public final class Name implements Comparable<Name> {
    private final String name;
    private final boolean special;

    private Name(String name, boolean special) { this.name = name; this.special = special; }

    public static Name identifier(String name) { return new Name(name, false); }
    /**
     * No check here, while the real Name.special throws when the name does not start with "<".
     */
    public static Name special(String name) { return new Name(name, true); }
    public static Name guessByFirstCharacter(String name) { return name.startsWith("<") ? special(name) : identifier(name); }

    public String asString() { return name; }
    public String getIdentifier() {
        if (special) throw new IllegalStateException("not an identifier: " + name);
        return name;
    }
    public boolean isSpecial() { return special; }

    @Override public int compareTo(Name o) { return name.compareTo(o.name); }
    @Override public boolean equals(Object o) { return o instanceof Name n && n.name.equals(name) && n.special == special; }
    @Override public int hashCode() { return name.hashCode(); }
    @Override public String toString() { return name; }
}
