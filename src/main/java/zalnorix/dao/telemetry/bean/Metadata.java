/*
 * Plain holder for a key and a value with accessors. The empty constructor leaves both null, so
 * both setters must be called before the row is stored.
 */
package zalnorix.dao.telemetry.bean;

/**
 * Entity mapped to table "metadata": one key/value pair describing the app and device. Both
 * values must be non-null to be stored.
 */
public class Metadata {

    private String key;
    private String value;

    public Metadata() {
    }

    public Metadata(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
