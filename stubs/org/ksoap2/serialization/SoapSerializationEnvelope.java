/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope: part of a small working
 * replacement. Writes the request SoapObject as a SOAP 1.1 envelope and reads a response body:
 * the response element becomes a SoapObject whose leaf children are SoapPrimitives; a SOAP Fault
 * makes getResponse throw.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {

    private String mFault;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The first property of the response element (the method's return value).
     */
    public Object getResponse() throws IOException {
        if (mFault != null) {
            // A SOAP Fault throws a plain IOException that carries only the faultstring text,
            // whereas ksoap2 throws its SoapFault, itself an IOException, with the fault's code
            // and detail.
            throw new IOException("SOAP fault: " + mFault);
        }
        if (bodyIn instanceof SoapObject && ((SoapObject) bodyIn).getPropertyCount() > 0) {
            // Only the first property is returned, even when the response element has several;
            // ksoap2 returns a Vector of all of them in that case.
            return ((SoapObject) bodyIn).getProperty(0);
        }
        return null;
    }

    /**
     * The request as XML.
     */
    public String write(String xmlVersionTag) {
        StringBuilder xml = new StringBuilder();
        if (xmlVersionTag != null) {
            xml.append(xmlVersionTag);
        }
        xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Header /><v:Body>");
        if (bodyOut instanceof SoapObject) {
            writeObject(xml, (SoapObject) bodyOut, true);
        }
        xml.append("</v:Body></v:Envelope>");
        return xml.toString();
    }

    private static void writeObject(StringBuilder xml, SoapObject object, boolean top) {
        String tag = top ? "n0:" + object.getName() : object.getName();
        xml.append('<').append(tag);
        if (top) {
            xml.append(" xmlns:n0=\"").append(escape(object.getNamespace())).append('"');
        }
        xml.append('>');
        for (int i = 0; i < object.getPropertyCount(); i++) {
            Object value = object.getProperty(i);
            if (value instanceof SoapObject) {
                writeObject(xml, (SoapObject) value, false);
            } else {
                String name = object.getPropertyName(i);
                xml.append('<').append(name).append('>');
                if (value != null) {
                    xml.append(escape(value.toString()));
                }
                xml.append("</").append(name).append('>');
            }
        }
        xml.append("</").append(tag).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Reads a response envelope; the parser is positioned before the document.
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = null;
        mFault = null;
        int event = parser.next();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && "Body".equals(localName(parser.getName()))) {
                event = parser.nextTag();
                if (event == XmlPullParser.START_TAG) {
                    if ("Fault".equals(localName(parser.getName()))) {
                        mFault = readFaultString(parser);
                    } else {
                        bodyIn = readObject(parser);
                    }
                }
                return;
            }
            event = parser.next();
        }
    }

    private static SoapObject readObject(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject object = new SoapObject(parser.getNamespace(), localName(parser.getName()));
        int depth = parser.getDepth();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT
                && !(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (event == XmlPullParser.START_TAG) {
                String namespace = parser.getNamespace();
                String name = localName(parser.getName());
                StringBuilder text = new StringBuilder();
                boolean leaf = true;
                int childDepth = parser.getDepth();
                while ((event = parser.next()) != XmlPullParser.END_DOCUMENT
                        && !(event == XmlPullParser.END_TAG && parser.getDepth() == childDepth)) {
                    if (event == XmlPullParser.TEXT) {
                        text.append(parser.getText());
                    } else if (event == XmlPullParser.START_TAG) {
                        leaf = false;
                    }
                }
                // A child that has child elements of its own is stored as null, so only one level
                // below the response element is kept; ksoap2 would parse it into a nested
                // SoapObject.
                object.addProperty(name, leaf ? new SoapPrimitive(namespace, name, text.toString().trim()) : null);
            }
        }
        return object;
    }

    private static String readFaultString(XmlPullParser parser) throws IOException, XmlPullParserException {
        String fault = "unknown";
        int depth = parser.getDepth();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT
                && !(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (event == XmlPullParser.START_TAG && "faultstring".equals(localName(parser.getName()))) {
                fault = parser.nextText();
            }
        }
        return fault;
    }

    private static String localName(String name) {
        return name == null ? null : name.substring(name.indexOf(':') + 1);
    }
}
