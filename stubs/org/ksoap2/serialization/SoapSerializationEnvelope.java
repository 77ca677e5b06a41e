// Stand-in for ksoap2-android's SoapSerializationEnvelope: holds the outgoing SoapObject
// (bodyOut) and, after HttpTransportSE.call, the single return value or the SOAP Fault
// of the reply.
package org.ksoap2.serialization;

import org.ksoap2.SoapFault;

public class SoapSerializationEnvelope {

    public Object bodyOut;
    /** When true the parameter elements are written in the method's namespace. */
    public boolean dotNet;

    private Object response;
    private SoapFault fault;

    /** Only SOAP 1.1 (110) is written. */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * Returns the text of the single child of the reply's Response element ("" when that
     * element is empty, null when the Response element has no child).
     */
    public Object getResponse() throws SoapFault {
        if (fault != null) {
            throw fault;
        }
        return response;
    }

    /** Called by the transport once the reply has been parsed. */
    public void setResult(Object response, SoapFault fault) {
        this.response = response;
        this.fault = fault;
    }
}
