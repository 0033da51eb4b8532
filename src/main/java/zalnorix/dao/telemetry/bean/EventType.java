/*
 * Plain holder pairing a numeric event type, boxed so it may be null, with its name. The
 * constructor sets both, and the setters change them without checks.
 */
package zalnorix.dao.telemetry.bean;

/**
 * Entity mapped to table "event_types": a numbered kind of telemetry event and its name.
 */
public class EventType {

    private Long type;
    private String name;

    public EventType(Long type, String name) {
        this.type = type;
        this.name = name;
    }

    public Long getType() {
        return type;
    }

    public void setType(Long type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
