/*
 * Checks that replaceJavaDocByKotlinDoc turns a JavaDoc {@link ...} into a KDoc [...] link, for a
 * template variable and for a class name, dropping the space before the closing brace.
 */
package com.telsaria.ampjpb.action.creation.repository

import com.telsaria.ampjpb.action.creation.repository.ProjectionCreator.Companion.replaceJavaDocByKotlinDoc
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals

class ProjectionCreatorTest {
    @Test
    fun `a Kotlin DTO's doc links the entity of the template variable`() {
        assertEquals("DTO for [\${ENTITY_FQN}]", "DTO for {@link \${ENTITY_FQN}}".replaceJavaDocByKotlinDoc())
        assertEquals("See [com.example.Pet]", "See {@link com.example.Pet }".replaceJavaDocByKotlinDoc())
    }
}
