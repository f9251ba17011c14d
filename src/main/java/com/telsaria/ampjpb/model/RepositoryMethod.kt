/*
 * Abstract description of a repository query method, where subclasses supply its kind, name,
 * distinct flag, parsed PartTree and parameter names, and the limit prefix and collection wrapping
 * have defaults.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampjpb.JpaIcons
import java.util.Objects
import javax.swing.Icon

abstract class RepositoryMethod {
    /**
     * Each kind carries its own icon; Exists, Query and Procedure share the FindInstance icon, and
     * requireNonNull makes enum initialisation fail if any icon is null.
     */
    enum class MethodType constructor(val icon: Icon) {
        Find(Objects.requireNonNull(JpaIcons.SpringData.FindCollection, "FindCollection must not be null")),
        Exists(Objects.requireNonNull(JpaIcons.SpringData.FindInstance, "FindInstance must not be null")),
        Count(Objects.requireNonNull(JpaIcons.SpringData.Count, "Count must not be null")),
        Delete(Objects.requireNonNull(JpaIcons.SpringData.Delete, "Delete must not be null")),
        Query(Objects.requireNonNull(JpaIcons.SpringData.FindInstance, "FindInstance must not be null")),
        Procedure(Objects.requireNonNull(JpaIcons.SpringData.FindInstance, "FindInstance must not be null")),
        Update(Objects.requireNonNull(JpaIcons.SpringData.Update, "Update must not be null")),
    }

    abstract val isQueryDistinct: Boolean

    abstract val type: MethodType

    abstract val name: String

    abstract val partTree: PartTree

    abstract val parametersCount: Int

    abstract fun getParameterName(parameterIdx: Int): String

    /**
     * Null unless a subclass overrides it.
     */
    open val limitPrefix: String?
        get() = null

    open val isCollectionWrapType: Boolean
        get() = true
}
