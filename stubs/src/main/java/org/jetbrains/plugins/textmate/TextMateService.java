// Stand-in for the TextMate bundles plug-in's TextMateService: the grammars known by file extension; this stand-in reads no bundle.
package org.jetbrains.plugins.textmate;

import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.plugins.textmate.language.TextMateLanguageDescriptor;

public class TextMateService {
    private static final TextMateService FALLBACK = new TextMateService();

    public static TextMateService getInstance() {
        TextMateService service = ApplicationManager.getApplication() == null ? null
                : ApplicationManager.getApplication().getService(TextMateService.class);
        // Without an application or a registered service this stub hands back its own instance;
        // the plug-in's getInstance only asks the application for the service.
        return service != null ? service : FALLBACK;
    }

    /** No TextMate bundle (and so no grammar) is loaded here: null for every extension. */
    public TextMateLanguageDescriptor getLanguageDescriptorByExtension(String extension) {
        return null;
    }
}
