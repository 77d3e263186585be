/*
 * SAX handler that fills one object of the root class from an XML document. startElement clears
 * the text buffer and characters appends element text. endElement trims that text and writes it
 * into each declared field whose Element annotation name matches the element's name, converted to
 * the field's type. The parser drives these calls in document order, and produceInstance then
 * returns the filled object.
 */
package internet.parser.xml;

import internet.parser.xml.annotations.Element;

import java.lang.reflect.Field;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds one instance of the root class: the text of each element is set into the field whose
 * {@link Element} name matches it (String, int, long, double or boolean fields).
 */
public class XMLHandler extends DefaultHandler {

    private final Class rootClass;
    private final Object instance;
    private final StringBuilder text = new StringBuilder();

    public XMLHandler(Class rootClass) {
        this.rootClass = rootClass;
        try {
            // The root class needs an accessible no-argument constructor; any failure is rethrown
            // as IllegalArgumentException.
            this.instance = rootClass.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create " + rootClass.getName(), e);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Together with the clear in endElement, this means an element with children keeps only
        // the text that follows its last child.
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Uses the qualified name, or the local name when the qualified one is null or empty.
        String name = qName != null && !qName.isEmpty() ? qName : localName;
        // Only fields declared on the root class itself are searched, not inherited ones, and
        // every field with a matching name gets the value.
        for (Field field : rootClass.getDeclaredFields()) {
            Element element = field.getAnnotation(Element.class);
            if (element != null && element.name().equals(name)) {
                setField(field, text.toString().trim());
            }
        }
        text.setLength(0);
    }

    private void setField(Field field, String value) {
        try {
            field.setAccessible(true);
            Class type = field.getType();
            // Empty or non-numeric text for a number field throws NumberFormatException, rethrown
            // below; a boolean field is true only for "true" in any letter case, so "yes" gives
            // false.
            if (type == int.class || type == Integer.class) {
                field.set(instance, Integer.valueOf(value));
            } else if (type == long.class || type == Long.class) {
                field.set(instance, Long.valueOf(value));
            } else if (type == double.class || type == Double.class) {
                field.set(instance, Double.valueOf(value));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(instance, Boolean.valueOf(value));
            } else {
                field.set(instance, value);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot set " + field.getName() + " to " + value, e);
        }
    }

    public Object produceInstance() {
        return instance;
    }
}
