// Stand-in for the host platform's class kd.bos.form.control.IFrame.
package kd.bos.form.control;

public class IFrame extends Control {
    private String src;

    public String getSrc() {
        return src;
    }

    /** Sets the page the iframe shows and sends it to the client. */
    public void setSrc(String src) {
        this.src = src;
        if (clientViewProxy != null) {
            clientViewProxy.setFieldProperty(key, "src", src);
        }
    }
}
