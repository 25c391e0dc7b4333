// Stand-in for the host platform's class kd.bos.metadata.entity.commonfield.DateRangeField.
package kd.bos.metadata.entity.commonfield;

/** A date range field, stored in a start and an end date field. */
public class DateRangeField extends Field<Object> {
    private static final long serialVersionUID = 1L;
    private String startDateFieldKey;
    private String endDateFieldKey;

    public String getStartDateFieldKey() {
        return startDateFieldKey;
    }

    public void setStartDateFieldKey(String startDateFieldKey) {
        this.startDateFieldKey = startDateFieldKey;
    }

    public String getEndDateFieldKey() {
        return endDateFieldKey;
    }

    public void setEndDateFieldKey(String endDateFieldKey) {
        this.endDateFieldKey = endDateFieldKey;
    }
}
