/*
 * Plain holder for one details row: an event id, boxed so it may be null, and its text, with a
 * getter and setter for each and no checks.
 */
package zalnorix.dao.telemetry.bean;

/**
 * Entity mapped to table "event_details": the text of one event, stored in column "details".
 */
public class EventDetails {

    private Long event_id;
    private String detail;

    public EventDetails(Long event_id, String detail) {
        this.event_id = event_id;
        this.detail = detail;
    }

    public Long getEvent_id() {
        return event_id;
    }

    public void setEvent_id(Long event_id) {
        this.event_id = event_id;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

}
