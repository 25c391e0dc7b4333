/*
 * Basic-data field property with five string settings (showStyle, queryDate, dateField, returnType
 * and showBasedata) plus the isIncludeFuture flag. Each setter stores its value as given. Each
 * getter carries KSMethod and a SimplePropertyAttribute that gives the property its name. No logic
 * here interprets the values. The members match MulPositionFieldProp, but this class extends
 * BasedataProp and declares no constructor, so only the implicit no-argument one exists.
 */
package kd.bos.ext.hr.entity.property;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.BasedataProp;
import kd.bos.script.annotations.KSMethod;

@SuppressWarnings("ALL")
@DataEntityTypeAttribute(name = "kd.bos.ext.hr.entity.property.PositionFieldProp")
public class PositionFieldProp extends BasedataProp {

   private String showStyle;

   private String queryDate;

   private String dateField;

   private String returnType;

   /**
    * This is a primitive boolean that defaults to false; read it with getIsIncludeFuture, since
    * this class has no isIncludeFuture method.
    */
   private boolean isIncludeFuture;

   private String showBasedata;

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
