// Stand-in for the host platform's class kd.bos.entity.BasedataEntityType.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.plugin.Plugin;

/** The entity type of base data: its name and number properties, master data link and F7 controllers. */
public class BasedataEntityType extends MainEntityType {
    private String nameProperty = "name";
    private String numberProperty = "number";
    private String searchNumberKey;
    private int masteridType;
    private String masteridPropName;
    private String customControllerProperty;
    private List<Plugin> basedataControllersProp = new ArrayList<>();

    public BasedataEntityType() {
    }

    public BasedataEntityType(String name) {
        super(name);
    }

    public String getNameProperty() {
        return nameProperty;
    }

    public void setNameProperty(String nameProperty) {
        this.nameProperty = nameProperty;
    }

    public String getNumberProperty() {
        return numberProperty;
    }

    public void setNumberProperty(String numberProperty) {
        this.numberProperty = numberProperty;
    }

    /** The property a typed number is searched by; the number property unless set otherwise. */
    public String getSearchNumberKey() {
        return searchNumberKey != null ? searchNumberKey : numberProperty;
    }

    public void setSearchNumberKey(String searchNumberKey) {
        this.searchNumberKey = searchNumberKey;
    }

    /** How the records use master data; 2: the name lives on the referenced master record. */
    public int getMasteridType() {
        return masteridType;
    }

    public void setMasteridType(int masteridType) {
        this.masteridType = masteridType;
    }

    public String getMasteridPropName() {
        return masteridPropName;
    }

    public void setMasteridPropName(String masteridPropName) {
        this.masteridPropName = masteridPropName;
    }

    /** The class name of the entity's ICustomController, if any. */
    public String getCustomControllerProperty() {
        return customControllerProperty;
    }

    public void setCustomControllerProperty(String customControllerProperty) {
        this.customControllerProperty = customControllerProperty;
    }

    /** The plug-ins that control the entity's F7 lists. */
    public List<Plugin> getBasedataControllersProp() {
        return basedataControllersProp;
    }

    public void setBasedataControllersProp(List<Plugin> basedataControllersProp) {
        this.basedataControllersProp = basedataControllersProp;
    }
}
