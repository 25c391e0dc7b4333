/*
 * Holds the same six settings as AdminOrgFieldProp, under the same property names, but is built on
 * MulBasedataProp instead of BasedataProp. Each setting is a plain field with a matching setter.
 * Its getter carries KSMethod and a SimplePropertyAttribute that gives the property its name.
 * Nothing here reads the settings to change behaviour. Unlike the single-value class, this one
 * declares constructors, and it suppresses all warnings rather than only deprecation.
 */
package kd.bos.ext.hr.entity.property;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.script.annotations.KSMethod;

@SuppressWarnings("ALL")
@DataEntityTypeAttribute(name = "kd.bos.ext.hr.entity.property.MulAdminOrgFieldProp")
public class MulAdminOrgFieldProp extends MulBasedataProp {

   private String adminClassify;

   private String showStyle;

   private String queryDate;

   private String dateField;

   private String returnType;

   private boolean isIncludeFuture;


   /**
    * The no-argument constructor only defers to MulBasedataProp, so every string setting starts
    * null and isIncludeFuture starts false.
    */
   public MulAdminOrgFieldProp() {
      super();
   }

   /**
    * Passes the property name and the dynamic item type straight to MulBasedataProp; the six
    * settings are not touched and must be set afterwards.
    */
   public MulAdminOrgFieldProp(String name, DynamicObjectType dynamicItemPropertyType) {
      super(name, dynamicItemPropertyType);
   }

   @KSMethod
   @SimplePropertyAttribute(name = "adminClassify")
   public String getAdminClassify() {
      return this.adminClassify;
   }

   public void setAdminClassify(String adminClassify) {
      this.adminClassify = adminClassify;
   }

   @KSMethod
   @SimplePropertyAttribute(name = "showStyle")
   public String getShowStyle() {
      return showStyle;
   }

   public void setShowStyle(String showStyle) {
      this.showStyle = showStyle;
   }

   @KSMethod
   @SimplePropertyAttribute(name = "queryDate")
   public String getQueryDate() {
      return this.queryDate;
   }

   public void setQueryDate(String queryDate) {
      this.queryDate = queryDate;
   }

   @KSMethod
   @SimplePropertyAttribute(name = "dateField")
   public String getDateField() {
      return this.dateField;
   }

   public void setDateField(String dateField) {
      this.dateField = dateField;
   }

   @KSMethod
   @SimplePropertyAttribute(name = "returnType")
   public String getReturnType() {
      return returnType;
   }

   public void setReturnType(String returnType) {
      this.returnType = returnType;
   }

   @KSMethod
   @SimplePropertyAttribute(name = "isIncludeFuture")
   public boolean isIncludeFuture() {
      return this.isIncludeFuture;
   }

   /**
    * The boolean uses the same isIncludeFuture/setIncludeFuture pair as AdminOrgFieldProp, so both
    * admin-org properties are read the same way.
    */
   public void setIncludeFuture(boolean includeFuture) {
      isIncludeFuture = includeFuture;
   }
}
