/*
 * Turns an XML response body into an instance of the target class, using a deserializer registered
 * for just that class; without a target class the raw body string is returned.
 */
package internet.parser;

import android.os.Bundle;

import internet.parser.xml.XMLDeserializer;
import internet.rest.RestResponse;

/**
 * Parses an XML reply into the deserializer class through XMLDeserializer.
 */
public class QBXmlParser {

    private Class deserializer;

    public void setDeserializer(Class deserializer) {
        this.deserializer = deserializer;
    }

    public Object parse(RestResponse response, Bundle customParams) {
        if (deserializer == null) {
            return response.getRawBody();
        }
        return new XMLDeserializer.Builder().registerDeserializer(deserializer).build()
                .deserialize(deserializer, response.getRawBody());
    }
}
