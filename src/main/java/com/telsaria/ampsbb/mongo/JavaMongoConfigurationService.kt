/*
 * Builds the Java members a Spring Mongo configuration class needs: a String field injected from
 * the spring.data.mongodb.uri property, and a @Bean method that returns a MongoClient. The method
 * body reads mongoUri by name, so the two are meant to be added together.
 */
package com.telsaria.ampsbb.mongo

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMethod

class JavaMongoConfigurationService(project: Project) : MongoConfigurationService(project) {

    /**
     * Created on first use rather than when the service is constructed.
     */
    private val elementFactory: PsiElementFactory by lazy { PsiElementFactory.getInstance(project) }

    /**
     * ${"$"} puts a literal dollar sign into the text, so the annotation reads
     * ${spring.data.mongodb.uri} and is not a Kotlin template.
     */
    override fun createMongoUriField(psiClass: PsiClass): PsiField =
        elementFactory.createFieldFromText(
            """
                @org.springframework.beans.factory.annotation.Value("${"$"}{spring.data.mongodb.uri}")
                private String mongoUri;
            """.trimIndent(),
            psiClass
        )

    override fun createMongoClientMethod(psiClass: PsiClass): PsiMethod =
        elementFactory.createMethodFromText(
            """
                @org.springframework.context.annotation.Bean
                public com.mongodb.client.MongoClient mongoClient() {
                    return com.mongodb.client.MongoClients.create(mongoUri);
                }
            """.trimIndent(),
            psiClass
        )

}
