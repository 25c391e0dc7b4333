/*
 * Settings holder built on MulBasedataProp with showStyle, queryDate, dateField, returnType,
 * isIncludeFuture and showBasedata. Each setting is a plain field. Its getter carries KSMethod and
 * a SimplePropertyAttribute that gives the property its name, and its setter stores the value
 * unchanged. The class has the same members as PositionFieldProp but no adminClassify. Both
 * constructors only defer to MulBasedataProp.
 */
package kd.bos.ext.hr.entity.property;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.script.annotations.KSMethod;

@SuppressWarnings("ALL")
@DataEntityTypeAttribute(name = "kd.bos.ext.hr.entity.property.MulPositionFieldProp")
public class MulPositionFieldProp extends MulBasedataProp {

   private String showStyle;

   private String queryDate;

   private String dateField;

   private String returnType;

   /**
    * The accessors here are getIsIncludeFuture and setIsIncludeFuture, not isIncludeFuture and
    * setIncludeFuture as in the admin-org properties, so code that handles both groups must call
    * different methods for the same property name.
    */
   private boolean isIncludeFuture;

   private String showBasedata;

   public MulPositionFieldProp() {
      super();
   }

   /**
    * The name and item type go straight to MulBasedataProp; all six settings start null, or false
    * for the flag.
    */
   public MulPositionFieldProp(String name, DynamicObjectType dynamicItemPropertyType) {
      super(name, dynamicItemPropertyType);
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
   public boolean getIsIncludeFuture() {
      return this.isIncludeFuture;
   }

   public void setIsIncludeFuture(boolean isIncludeFuture) {
      this.isIncludeFuture = isIncludeFuture;
   }

   @KSMethod
   @SimplePropertyAttribute(name = "showBasedata")
   public String getShowBasedata() {
      return showBasedata;
   }

   public void setShowBasedata(String showBasedata) {
      this.showBasedata = showBasedata;
   }
}
