package com.syrotro.gcloud.msdk.popup.richtext;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Html hands a TagHandler only the tags it does not know, and no attributes. At the first such
 * tag this puts itself between the parser and Html's own handler, so the MSDKTagHandler sees every
 * tag with its attributes; each tag still goes on to Html unless the MSDKTagHandler took it.
 */
public class WrapperContentHandler implements ContentHandler, Html.TagHandler {
    private final MSDKTagHandler tagHandler;
    private ContentHandler htmlHandler;
    private Editable output;

    public WrapperContentHandler(MSDKTagHandler tagHandler) {
        this.tagHandler = tagHandler;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (htmlHandler == null) {
            this.output = output;
            htmlHandler = xmlReader.getContentHandler();
            xmlReader.setContentHandler(this);
        }
        tagHandler.handleTag(opening, tag, output, null);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        if (!tagHandler.handleTag(true, localName, output, atts)) {
            htmlHandler.startElement(uri, localName, qName, atts);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (!tagHandler.handleTag(false, localName, output, null)) {
            htmlHandler.endElement(uri, localName, qName);
        }
    }

    @Override
    public void setDocumentLocator(Locator locator) {
        htmlHandler.setDocumentLocator(locator);
    }

    @Override
    public void startDocument() throws SAXException {
        htmlHandler.startDocument();
    }

    @Override
    public void endDocument() throws SAXException {
        htmlHandler.endDocument();
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        htmlHandler.startPrefixMapping(prefix, uri);
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        htmlHandler.endPrefixMapping(prefix);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        htmlHandler.characters(ch, start, length);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        htmlHandler.ignorableWhitespace(ch, start, length);
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        htmlHandler.processingInstruction(target, data);
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
        htmlHandler.skippedEntity(name);
    }
}
