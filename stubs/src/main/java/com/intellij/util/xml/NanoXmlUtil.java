// Stand-in for the IntelliJ Platform's NanoXmlUtil: streams an XML text to an IXMLBuilder through the JDK's SAX parser.
package com.intellij.util.xml;

import com.intellij.openapi.diagnostic.Logger;
import net.n3.nanoxml.IXMLBuilder;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import javax.xml.parsers.SAXParserFactory;
import java.io.Reader;
import java.io.StringReader;

public final class NanoXmlUtil {
    private static final Logger LOG = Logger.getInstance(NanoXmlUtil.class);

    private NanoXmlUtil() {
    }

    /** Parses the text and reports elements and character data to the builder; a malformed text ends the parse quietly. */
    public static void parse(Reader reader, IXMLBuilder builder) {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            factory.newSAXParser().parse(new InputSource(reader), new Handler(builder));
        } catch (Exception e) {
            LOG.debug(e);
        }
    }

    private static final class Handler extends DefaultHandler {
        private final IXMLBuilder builder;
        private final StringBuilder text = new StringBuilder();
        private Locator locator;

        Handler(IXMLBuilder builder) {
            this.builder = builder;
        }

        @Override
        public void setDocumentLocator(Locator locator) {
            this.locator = locator;
        }

        private int line() {
            return locator == null ? -1 : locator.getLineNumber();
        }

        private void flushText() throws SAXException {
            if (text.length() == 0) return;
            String data = text.toString();
            text.setLength(0);
            try {
                builder.addPCData(new StringReader(data), null, line());
            } catch (Exception e) {
                throw new SAXException(e);
            }
        }

        private static String prefix(String qName) {
            int colon = qName.indexOf(':');
            return colon < 0 ? null : qName.substring(0, colon);
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            flushText();
            String name = localName == null || localName.isEmpty() ? qName : localName;
            try {
                // This stub reports only element starts, ends and text. startBuilding,
                // addAttribute and elementAttributesProcessed are never called, so attributes
                // never reach the builder, unlike the platform's NanoXML parse, which reports each
                // attribute.
                builder.startElement(name, prefix(qName), uri == null || uri.isEmpty() ? null : uri, null, line());
            } catch (Exception e) {
                throw new SAXException(e);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            flushText();
            String name = localName == null || localName.isEmpty() ? qName : localName;
            try {
                builder.endElement(name, prefix(qName), uri == null || uri.isEmpty() ? null : uri);
            } catch (Exception e) {
                throw new SAXException(e);
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            text.append(ch, start, length);
        }
    }
}
