/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapObject: part of a small working replacement.
 * A named element in a namespace with ordered named properties (values are written with
 * toString(); a SoapObject value is written as a nested element).
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String mNamespace;
    private final String mName;
    private final List<String> mPropertyNames = new ArrayList<String>();
    private final List<Object> mPropertyValues = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        mNamespace = namespace;
        mName = name;
    }

    public SoapObject addProperty(String name, Object value) {
        mPropertyNames.add(name);
        mPropertyValues.add(value);
        return this;
    }

    public String getNamespace() {
        return mNamespace;
    }

    public String getName() {
        return mName;
    }

    public int getPropertyCount() {
        return mPropertyValues.size();
    }

    public String getPropertyName(int index) {
        return mPropertyNames.get(index);
    }

    public Object getProperty(int index) {
        return mPropertyValues.get(index);
    }
}
