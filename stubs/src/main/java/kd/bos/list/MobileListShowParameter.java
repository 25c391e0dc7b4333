// Stand-in for the host platform's class kd.bos.list.MobileListShowParameter.
package kd.bos.list;

import kd.bos.bill.MobileFormPosition;
import kd.bos.entity.SelectedDisplayField;

/** What a mobile list is opened with. */
public class MobileListShowParameter extends ListShowParameter {
    private static final long serialVersionUID = 1L;
    private MobileFormPosition position;
    private SelectedDisplayField selectedDisplayField;
    private boolean mustInput;

    public MobileFormPosition getPosition() {
        return position;
    }

    public void setPosition(MobileFormPosition position) {
        this.position = position;
    }

    public SelectedDisplayField getSelectedDisplayField() {
        return selectedDisplayField;
    }

    public void setSelectedDisplayField(SelectedDisplayField selectedDisplayField) {
        this.selectedDisplayField = selectedDisplayField;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
