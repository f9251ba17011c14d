/*
 * Provides an IDE action that generates a Spring HttpMessageConverter stub class in Java or
 * Kotlin, typed on a generic chosen in the dialog. NewGenericClassActionBase supplies the dialog
 * and its ClassWithGenericEditor.Model, while this class fills in the titles and createTemplate.
 * createTemplate reads the qualified generic type name once and picks a per-language builder. Each
 * builder splices the class name and that type into a fixed stub text.
 */
package com.telsaria.ampsbb.mvc.configuration.action.impl

import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.mvc.configuration.action.ClassWithGenericEditor
import com.telsaria.ampsbb.mvc.configuration.action.NewGenericClassActionBase
import com.telsaria.ampsbb.ui.SimpleKtClassModel
import com.intellij.ide.fileTemplates.FileTemplate
import com.intellij.ide.fileTemplates.impl.CustomFileTemplate

class NewConverterAction : NewGenericClassActionBase(SpringBundle.title("newConverter.converterClass")) {

    override val dialogTitle: String = SpringBundle.message("newConverter.title")

    init {
        templatePresentation.text = SpringBundle.message("newConverter.action.title")
    }

    override fun createTemplate(model: ClassWithGenericEditor.Model): FileTemplate {

        // Read once so both branches share the same fully qualified name, such as
        // com.example.User. The stubs write that name out in full rather than importing it.
        val qGeneric = model.genericQName

        // Only the Kotlin branch maps the name, so the Java stub keeps java.lang.Object as
        // written. A null language throws from !!, and any other language throws
        // UnsupportedOperationException.
        val template = when (model.selectedLanguage!!) {
            SourceLanguage.JAVA -> createJavaTemplate(model, qGeneric)
            // java.lang.Object is written as Any in Kotlin
            SourceLanguage.KOTLIN -> createKtTemplate(model, if (qGeneric == "java.lang.Object") "Any" else qGeneric)
            else -> throw UnsupportedOperationException()
        }

        // The IDE reformats the created file, so the stub's layout only needs to be syntactically
        // valid.
        template.isReformatCode = true
        return template

    }

    private fun createJavaTemplate(model: ClassWithGenericEditor.Model, qGeneric: String): CustomFileTemplate {
        // With className JsonConverter and qGeneric com.example.User, the class line becomes
        // 'public class JsonConverter implements HttpMessageConverter<com.example.User> {'. In the
        // same case, read returns com.example.User from a Class<? extends com.example.User>.
        val text =
            """
            |import org.springframework.http.HttpInputMessage;
            |import org.springframework.http.HttpOutputMessage;
            |import org.springframework.http.MediaType;
            |import org.springframework.http.converter.HttpMessageConverter;
            |import org.springframework.http.converter.HttpMessageNotReadableException;
            |import org.springframework.http.converter.HttpMessageNotWritableException;
            |
            |import java.io.IOException;
            |import java.util.List;
            |
            |public class ${model.className} implements HttpMessageConverter<$qGeneric> {
            |    @Override
            |    public boolean canRead(Class<?> clazz, MediaType mediaType) {
            |        return false;
            |    }
            |
            |    @Override
            |    public boolean canWrite(Class<?> clazz, MediaType mediaType) {
            |        return false;
            |    }
            |
            |    @Override
            |    public List<MediaType> getSupportedMediaTypes() {
            |        return null;
            |    }
            |
            |    @Override
            |    public $qGeneric read(Class<? extends $qGeneric> clazz, HttpInputMessage inputMessage) throws IOException, HttpMessageNotReadableException {
            |        return null;
            |    }
            |
            |    @Override
            |    public void write($qGeneric value, MediaType contentType, HttpOutputMessage outputMessage) throws IOException, HttpMessageNotWritableException {
            |
            |    }
            |}
            """.trimMargin()

        // apply sets the text on the new template and returns that same template.
        return CustomFileTemplate("", "java").apply { this.text = text }
    }

    private fun createKtTemplate(model: ClassWithGenericEditor.Model, qGeneric: String): FileTemplate {
        val text =
            """
        |import org.springframework.http.HttpInputMessage
        |import org.springframework.http.HttpOutputMessage
        |import org.springframework.http.MediaType
        |import org.springframework.http.converter.HttpMessageConverter
        |
        |class ${model.className} : HttpMessageConverter<$qGeneric> {
        |    override fun canRead(clazz: Class<*>, mediaType: MediaType?): Boolean {
        |        TODO("Not yet implemented")
        |    }
        |
        |    override fun canWrite(clazz: Class<*>, mediaType: MediaType?): Boolean {
        |        TODO("Not yet implemented")
        |    }
        |
        |    override fun getSupportedMediaTypes(): MutableList<MediaType> {
        |        TODO("Not yet implemented")
        |    }
        |
        |    override fun write(value: $qGeneric, contentType: MediaType?, outputMessage: HttpOutputMessage) {
        |        TODO("Not yet implemented")
        |    }
        |
        |    override fun read(clazz: Class<out $qGeneric>, inputMessage: HttpInputMessage): $qGeneric {
        |        TODO("Not yet implemented")
        |    }
        |}
        """.trimMargin()

        // As in the other two actions here, SimpleKtClassModel builds the Kotlin template from the
        // model and the finished text.
        return SimpleKtClassModel(model, text).createTemplate()
    }
}
