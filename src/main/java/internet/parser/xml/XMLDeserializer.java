/*
 * Parses an XML string with a SAX parser, passes its events to an XMLHandler built for the
 * requested root class, and returns what that handler produces once parsing ends. A nested Builder
 * collects classes into a set that the deserializer takes at construction. Configuration, SAX and
 * I/O failures become QBXMLParserSyntaxException, a checked exception, which then leaves
 * deserialize undeclared through sneakyThrow.
 */
package internet.parser.xml;

import internet.parser.xml.exception.QBXMLParserSyntaxException;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLDeserializer {

    private Set registeredClasses = new HashSet();

    protected XMLDeserializer(final Builder builder) {
        // Shares the builder's set by reference, so classes registered on the builder after
        // build() also show up here.
        registeredClasses = builder.registeredClasses;
    }

    public Object deserialize(Class rootClass, String xmlData) {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            try {
                // Both features are set on the factory before it creates a parser, so they apply
                // to every parser it makes and stop external entity content from being loaded.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
                // the parser keeps its defaults where these features are unsupported
            }
            InputSource inputSource = new InputSource(new StringReader(xmlData));
            final XMLHandler xmlHandler = new XMLHandler(rootClass);
            try {
                SAXParser saxParser = factory.newSAXParser();
                saxParser.parse(inputSource, xmlHandler);
            } catch (ParserConfigurationException e1) {
                throw new QBXMLParserSyntaxException(e1.getLocalizedMessage());
            } catch (SAXException e1) {
                throw new QBXMLParserSyntaxException(e1.getLocalizedMessage());
            } catch (IOException e1) {
                throw new QBXMLParserSyntaxException(e1.getLocalizedMessage());
            }
            // Reached only after parse returns normally, so the handler has seen the whole
            // document.
            return xmlHandler.produceInstance();
        } catch (Throwable undeclared) {
            // Any throwable, including the checked parser exception, propagates unchanged; the
            // throw keyword only satisfies the compiler, since sneakyThrow never returns.
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as it is.
        throw (T) thrown;
    }

    public static class Builder {
        private Set registeredClasses;

        public Builder() {
            registeredClasses = new HashSet();
        }

        public Builder registerDeserializer(Class clazz) {
            registeredClasses.add(clazz);
            return this;
        }

        public XMLDeserializer build() {
            return new XMLDeserializer(this);
        }
    }
}
