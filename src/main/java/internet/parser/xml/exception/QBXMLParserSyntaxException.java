/*
 * Checked exception carrying only a message, used for XML parsing failures.
 */
package internet.parser.xml.exception;

public class QBXMLParserSyntaxException extends Exception {
    public QBXMLParserSyntaxException(String reason) {
        super(reason);
    }
}
