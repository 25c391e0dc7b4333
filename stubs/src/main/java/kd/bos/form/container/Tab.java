// Stand-in for the host platform's class kd.bos.form.container.Tab.
package kd.bos.form.container;

/** A tab container; it records the tab made active. */
public class Tab extends Container {
    private String currentTab;

    /**
     * In this stub, activeTab only records the key so that getCurrentTab can return it; the host's
     * Tab control also tells the client to switch to that tab.
     */
    public void activeTab(String tabKey) {
        this.currentTab = tabKey;
    }

    public String getCurrentTab() {
        return currentTab;
    }
}
