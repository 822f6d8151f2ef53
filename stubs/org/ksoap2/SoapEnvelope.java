/*
 * Stand-in for ksoap2's org.ksoap2.SoapEnvelope (the SOAP client library, which Maven does not
 * serve): part of a small working replacement (envelope, HTTP POST, parse). Holds the outgoing
 * body (bodyOut) and the parsed incoming one (bodyIn); VER11 is SOAP 1.1, the only version the
 * replacement writes.
 */
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public int version;
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
