// Stand-in for the host platform's class kd.bos.entity.param.ShowColumn.
package kd.bos.entity.param;

import java.io.Serializable;

/** A column of a base data field's type-ahead list. */
public class ShowColumn implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String caption;
    private float width;
    private boolean visible = true;

    public ShowColumn() {
    }

    public ShowColumn(String id, String caption, float width, boolean visible) {
        this.id = id;
        this.caption = caption;
        this.width = width;
        this.visible = visible;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
