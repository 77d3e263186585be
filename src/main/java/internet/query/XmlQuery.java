/*
 * Query for XML responses: it starts with a new QBXmlParser, and the typed getter casts the shared
 * parser field back to that type.
 */
package internet.query;

import internet.Query;
import internet.parser.QBXmlParser;

public class XmlQuery extends Query {

    public XmlQuery() {
        super();
        parser = new QBXmlParser();
    }

    public void setParser(QBXmlParser parser) {
        this.parser = parser;
    }

    @Override
    public QBXmlParser getParser() {
        return (QBXmlParser) parser;
    }
}
