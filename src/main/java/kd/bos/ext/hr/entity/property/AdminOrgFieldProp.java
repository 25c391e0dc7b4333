/*
 * Basic-data field property extended with six settings: adminClassify, showStyle, queryDate,
 * dateField, returnType and isIncludeFuture. Each setting is a field with a plain setter and a
 * getter. Every getter carries KSMethod and a SimplePropertyAttribute that gives the property its
 * name. The class does no work with the values; it only stores them and hands them back.
 * Deprecation warnings are suppressed for the whole class.
 */
package kd.bos.ext.hr.entity.property;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.BasedataProp;
import kd.bos.script.annotations.KSMethod;

@SuppressWarnings("deprecation")
@DataEntityTypeAttribute(name = "kd.bos.ext.hr.entity.property.AdminOrgFieldProp")
public class AdminOrgFieldProp extends BasedataProp {

   private String adminClassify;

   private String showStyle;

   private String queryDate;

   /**
    * The value is a plain string; nothing here checks that it names an existing field.
    */
   private String dateField;

   private String returnType;

   /**
    * This is a primitive boolean, so an unset value reads as false rather than null; its accessors
    * are isIncludeFuture and setIncludeFuture.
    */
   private boolean isIncludeFuture;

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

   public void setIncludeFuture(boolean includeFuture) {
      isIncludeFuture = includeFuture;
   }
}
