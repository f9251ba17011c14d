/*
 * Builds Kotlin counterparts of the Mongo configuration members: a lateinit String property
 * injected from spring.data.mongodb.uri, and a @Bean function returning a MongoClient built from
 * it. Both are parsed with KtPsiFactory.
 */
package com.telsaria.ampsbb.mongo

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.psi.KtPsiFactory

class KotlinMongoConfigurationService(project: Project) : MongoConfigurationService(project) {

    private val factory: KtPsiFactory by lazy { KtPsiFactory(project) }

    /**
     * The raw string holds a backslash and then ${"$"}. The generated Kotlin therefore contains
     * \${...}, so the dollar stays literal for Spring instead of becoming a template.
     */
    override fun createMongoUriField(psiClass: PsiClass): PsiElement =
        factory.createProperty(
            """
                @org.springframework.beans.factory.annotation.Value("\${"$"}{spring.data.mongodb.uri}")
                private lateinit var mongoUri: String
            """.trimIndent()
        )

    override fun createMongoClientMethod(psiClass: PsiClass): PsiElement =
        factory.createFunction(
            """
                @org.springframework.context.annotation.Bean
                fun mongoClient(): com.mongodb.client.MongoClient {
                    return com.mongodb.client.MongoClients.create(mongoUri)
                }
            """.trimIndent()
        )

}
