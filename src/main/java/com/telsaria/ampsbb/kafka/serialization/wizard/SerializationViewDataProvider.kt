/*
 * Lists existing Kafka serializer or deserializer classes for a type and builds editor models for
 * new ones. Base turns the typed qualified name into a PsiClassType within the configured scope
 * and passes it to the subclass search. Serializers and Deserializers each query
 * KafkaSerializationUtils and sort the result with SerializationClassesComparator; they differ
 * only in the isDeserializer flag and the class-name postfix. A new class model gets a name made
 * from the type's simple name plus that postfix, the default package, and source roots taken from
 * the search scope.
 */
package com.telsaria.ampsbb.kafka.serialization.wizard

import com.telsaria.ampsbb.kafka.serialization.KafkaSerializationUtils
import com.telsaria.ampsbb.ui.SimpleClassEditorView
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiType
import com.intellij.psi.search.GlobalSearchScope

/**
 * Finds existing serialization classes for a type and builds models for new ones.
 */
interface SerializationViewDataProvider {

    fun findSerializationClassesForType(classTypeQName: String): List<PsiClass>

    fun createNewSerializerForClass(classQName: String): SimpleClassEditorView.Model

    fun createNewClassModel(classQName: String): SimpleClassEditorView.Model

    /**
     * Provides existing Serializers/Deserializers & can generate new Serialisers/Deserializers.
     *
     * @param availableSerializersScope scope in which serializers are searched.
     */
    abstract class Base(
        protected val project: Project,
        protected val availableSerializersScope: GlobalSearchScope,
        private val newClassPostfix: String,
        private val newSerializerDefaultPackage: String
    ) : SerializationViewDataProvider {

        final override fun findSerializationClassesForType(classTypeQName: String): List<PsiClass> {
            // Whitespace around the name is trimmed before resolution, so " com.example.Order "
            // resolves the same as "com.example.Order".
            val classType: PsiClassType = PsiType.getTypeByName(
                classTypeQName.trim(),
                project,
                availableSerializersScope
            )

            return findSerializationClasses(classType)
        }

        protected abstract fun findSerializationClasses(classType: PsiClassType): List<PsiClass>

        /**
         * The derived name is a simple name only; the package comes from
         * newSerializerDefaultPackage inside createNewClassModel.
         */
        override fun createNewSerializerForClass(classQName: String): SimpleClassEditorView.Model {
            return createNewClassModel(createSerializerClassName(classQName))
        }

        private fun createSerializerClassName(typeQName: String): String {
            // Example: "com.example.Order" with postfix "Serializer" gives "OrderSerializer"; a
            // name ending in a dot has an empty last segment, so the result is the postfix alone.
            val typeSimpleName = typeQName.split(".").lastOrNull()?.trim() ?: ""
            return typeSimpleName + newClassPostfix
        }

        /**
         * The given name is used as the class name unchanged, and the package is always the
         * default package, whatever package the caller's name may contain.
         */
        override fun createNewClassModel(classQName: String): SimpleClassEditorView.Model {
            return SimpleClassEditorView.Model.build(project) {
                className = classQName
                packageName = newSerializerDefaultPackage
                setSourceRootsFromScope(project, availableSerializersScope)
            }
        }

    }

    /**
     * Fixes the postfix to "Serializer", so new classes for type Order are named OrderSerializer.
     */
    class Serializers(
        project: Project, availableSerializersScope: GlobalSearchScope, newSerializerDefaultPackage: String
    ) : Base(project, availableSerializersScope, "Serializer", newSerializerDefaultPackage) {

        /**
         * Matches are ordered by a comparator built from the target type's canonical text, with
         * isDeserializer set to false.
         */
        override fun findSerializationClasses(classType: PsiClassType): List<PsiClass> {
            return KafkaSerializationUtils.getInstance(project)
                .findKafkaSerializersForType(classType, availableSerializersScope)
                .sortedWith(
                    SerializationClassesComparator(
                        classType.canonicalText,
                        project,
                        availableSerializersScope,
                        isDeserializer = false
                    )
                )
        }
    }

    class Deserializers(
        project: Project, availableSerializersScope: GlobalSearchScope, newSerializerDefaultPackage: String
    ) : Base(project, availableSerializersScope, "Deserializer", newSerializerDefaultPackage) {

        /**
         * Same search and ordering as for serializers, but with deserializer lookup and
         * isDeserializer set to true.
         */
        override fun findSerializationClasses(classType: PsiClassType): List<PsiClass> {
            return KafkaSerializationUtils.getInstance(project)
                .findKafkaDeserializersForType(classType, availableSerializersScope)
                .sortedWith(
                    SerializationClassesComparator(
                        classType.canonicalText,
                        project,
                        availableSerializersScope,
                        isDeserializer = true
                    )
                )
        }
    }
}
