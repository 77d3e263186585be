package internet.parser;

import internet.query.PagedQuery;

/**
 * The parser of paged queries; paged entities give their items.
 */
public class QBPagedJSonParser extends QBJsonParser {

    public QBPagedJSonParser(PagedQuery query) {
        super(query);
    }
}
