// Stand-in for the Kotlin plug-in's CallableId: a function or property named by its owner class and its own name.
package org.jetbrains.kotlin.name;

public final class CallableId {
    private final ClassId classId;
    private final Name callableName;

    public CallableId(ClassId classId, Name callableName) { this.classId = classId; this.callableName = callableName; }

    public ClassId getClassId() { return classId; }
    public Name getCallableName() { return callableName; }

    @Override public String toString() { return (classId == null ? "" : classId.asString() + ".") + callableName; }
}
