// Stand-in for the IntelliJ Platform's NanoXmlBuilder: an IXMLBuilder whose callbacks do nothing unless overridden.
package com.intellij.util.xml;

import net.n3.nanoxml.IXMLBuilder;

import java.io.Reader;

/**
 * Only these three callbacks have empty defaults in this stub; in the platform's NanoXmlBuilder,
 * every IXMLBuilder callback has one.
 */
public interface NanoXmlBuilder extends IXMLBuilder {
    @Override
    default void startElement(String name, String nsPrefix, String nsURI, String systemID, int lineNr) throws Exception {
    }

    @Override
    default void endElement(String name, String nsPrefix, String nsURI) throws Exception {
    }

    @Override
    default void addPCData(Reader reader, String systemID, int lineNr) throws Exception {
    }

}
