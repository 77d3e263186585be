package internet.request;

/**
 * Holds one request parameter name with a value of any type and renders the pair as name=value
 * text.
 */
public class GenericQueryRule {

    /**
     * Parameter names that QBPagedRequestBuilder uses when it adds its paging rules.
     */
    public static final String CURRENT_PAGE = "page";
    public static final String PER_PAGE = "per_page";
    protected String paramName;
    protected Object value;

    public GenericQueryRule(String paramName, Object value) {
        this.paramName = paramName;
        this.value = value;
    }

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public Object getValue() {
        return value;
    }

    public String getParamValue() {
        // Calls toString directly, so a null value throws NullPointerException here, while
        // getRuleString prints it as null.
        return value.toString();
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getRuleString() {
        // String.format turns name page with value 2 into page=2.
        return String.format("%s=%s", getParamName(), getValue());
    }

    @Override
    public String toString() {
        return "GenericQueryRule{" +
                "paramName='" + paramName + '\'' +
                ", value=" + value +
                '}';
    }
}
