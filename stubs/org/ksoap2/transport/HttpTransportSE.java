// Stand-in for ksoap2-android's HttpTransportSE: serialises the envelope's SoapObject as a
// SOAP 1.1 request, POSTs it with HttpURLConnection and parses the reply with XmlPullParser,
// storing the return value (or the SOAP Fault) into the envelope.
package org.ksoap2.transport;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {

    private static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";
    private static final int TIMEOUT_MS = 20000;

    private final String url;
    /** Accepted for compatibility; this stand-in keeps no request/response dumps. */
    public boolean debug;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope)
            throws IOException, XmlPullParserException {
        byte[] request = buildRequest((SoapObject) envelope.bodyOut, envelope.dotNet).getBytes("UTF-8");

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            conn.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            conn.setFixedLengthStreamingMode(request.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(request);
            } finally {
                out.close();
            }

            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] reply = in == null ? new byte[0] : readAll(in);

            if (status == HttpURLConnection.HTTP_OK) {
                if (!parseReply(reply, envelope)) {
                    throw new XmlPullParserException("reply has no SOAP Body");
                }
            } else {
                // A SOAP Fault normally comes with HTTP 500; anything else is a transport error.
                boolean parsed;
                try {
                    parsed = parseReply(reply, envelope);
                } catch (XmlPullParserException e) {
                    parsed = false;
                }
                if (!parsed) {
                    // This is a plain IOException, whereas ksoap2 throws its HttpResponseException
                    // here, an IOException that also carries the status code.
                    throw new IOException("HTTP request failed, HTTP status: " + status);
                }
            }
        } finally {
            conn.disconnect();
        }
    }

    private static String buildRequest(SoapObject rpc, boolean dotNet) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:i=\"").append(XSI_NS)
          .append("\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\"")
          .append(" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\"")
          .append(" xmlns:v=\"").append(ENV_NS).append("\">");
        sb.append("<v:Body>");
        sb.append("<n0:").append(rpc.getName()).append(" xmlns:n0=\"")
          .append(escape(rpc.getNamespace() == null ? "" : rpc.getNamespace())).append("\">");
        String prefix = dotNet ? "n0:" : "";
        for (int i = 0; i < rpc.getPropertyCount(); i++) {
            String name = prefix + rpc.getPropertyName(i);
            Object value = rpc.getProperty(i);
            if (value == null) {
                sb.append('<').append(name).append(" i:nil=\"true\" />");
            } else {
                // Values carry no i:type attribute, whereas ksoap2 writes one such as
                // i:type="d:string" unless the envelope's implicitTypes is set, and this stub has
                // no such field.
                sb.append('<').append(name).append('>')
                  .append(escape(value.toString()))
                  .append("</").append(name).append('>');
            }
        }
        sb.append("</n0:").append(rpc.getName()).append('>');
        sb.append("</v:Body></v:Envelope>");
        return sb.toString();
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            return buf.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Parses a SOAP 1.1 reply. Returns false when it has no Body; otherwise stores the
     * return value or the Fault into the envelope and returns true.
     */
    private static boolean parseReply(byte[] reply, SoapSerializationEnvelope envelope)
            throws XmlPullParserException, IOException {
        // XmlPullParserFactory rather than android.util.Xml: same kXML parser on a device, and
        // it also works on a plain JVM with the android-all jar (tests).
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser p = factory.newPullParser();
        p.setInput(new ByteArrayInputStream(reply), null);

        int type = p.getEventType();
        while (!(type == XmlPullParser.START_TAG && "Body".equals(p.getName())
                && ENV_NS.equals(p.getNamespace()))) {
            if (type == XmlPullParser.END_DOCUMENT) {
                return false;
            }
            type = p.next();
        }

        if (!nextChildElement(p)) {      // empty Body
            envelope.setResult(null, null);
            return true;
        }
        if ("Fault".equals(p.getName()) && ENV_NS.equals(p.getNamespace())) {
            String code = null;
            String string = null;
            while (nextChildElement(p)) {
                String name = p.getName();
                String text = readText(p);
                if ("faultcode".equals(name)) {
                    code = text;
                } else if ("faultstring".equals(name)) {
                    string = text;
                }
            }
            envelope.setResult(null, new SoapFault(code, string));
            return true;
        }

        // The Response element: its first child element holds the return value.
        Object result = null;
        if (nextChildElement(p)) {
            // Only the first child is read, and its concatenated text comes back as a String,
            // whereas ksoap2 gives a SoapPrimitive (whose toString() is the text) or a SoapObject,
            // and several children as a Vector.
            result = readText(p);
        }
        envelope.setResult(result, null);
        return true;
    }

    /**
     * From a START_TAG (or after a child's END_TAG), moves to the next child START_TAG of the
     * current element; returns false when the current element's END_TAG is reached instead.
     */
    private static boolean nextChildElement(XmlPullParser p) throws XmlPullParserException, IOException {
        while (true) {
            int type = p.next();
            if (type == XmlPullParser.START_TAG) {
                return true;
            }
            if (type == XmlPullParser.END_TAG) {
                return false;
            }
            if (type == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document");
            }
        }
    }

    /** Collects all text inside the current element and leaves the parser on its END_TAG. */
    private static String readText(XmlPullParser p) throws XmlPullParserException, IOException {
        StringBuilder sb = new StringBuilder();
        int depth = 1;
        while (depth > 0) {
            int type = p.next();
            if (type == XmlPullParser.START_TAG) {
                depth++;
            } else if (type == XmlPullParser.END_TAG) {
                depth--;
            } else if (type == XmlPullParser.TEXT) {
                sb.append(p.getText());
            } else if (type == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document");
            }
        }
        return sb.toString();
    }
}
