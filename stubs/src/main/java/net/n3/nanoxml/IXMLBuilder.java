// Stand-in for NanoXML's IXMLBuilder: the callbacks a streaming XML parse reports to.
package net.n3.nanoxml;

import java.io.Reader;

/**
 * Only three of NanoXML's builder callbacks are declared here.
 */
public interface IXMLBuilder {
    void startElement(String name, String nsPrefix, String nsURI, String systemID, int lineNr) throws Exception;

    void endElement(String name, String nsPrefix, String nsURI) throws Exception;

    void addPCData(Reader reader, String systemID, int lineNr) throws Exception;

}
