package internet.query;

import internet.Query;
import internet.parser.QBJsonParser;

public class JsonQuery extends Query {

    // Construct a new JSON query object to manipulate JSON data.
    public JsonQuery() {
        super();
        // Each query gets a parser bound to itself; setParser can replace it, as PagedQuery does.
        parser = new QBJsonParser(this);
    }

    public void setParser(QBJsonParser parser) {
        this.parser = parser;
    }

    @Override
    public QBJsonParser getParser() {
        // Throws ClassCastException if parser holds anything other than a QBJsonParser.
        return (QBJsonParser) parser;
    }
}
