/*
 * A mutable bean with one private field and a plain getter and setter for each item of a metric
 * record; nothing is validated or computed. Every reference field starts null, and value starts at
 * 0.0.
 */
package kd.bos.ext.hr.metric;

import java.util.Date;
import java.util.Map;

/**
 * 业务埋点记录，由 {@link HRBizMetricsServiceHelper} 填充后以 JSON 发送至 Kafka。
 *
 * <p>Every field has a public getter so that fastjson writes it into the message body.
 */
public class BizLogObject {

    /**
     * tenantid and accountid are kept as text, whatever type the ids have elsewhere.
     */
    private String tenantid;
    private String accountid;
    private String app;
    private String form;
    private String fnumber;
    private String cluster;
    private String instance;
    private String appName;
    /**
     * The setter keeps the caller's Date object itself, so changing that Date later also changes
     * this record.
     */
    private Date bizDate;
    /**
     * Also stored by reference: entries the caller adds to the map after setLabels appear here
     * too, and a null map stays null.
     */
    private Map<String, String> labels;
    private String traceid;
    /**
     * A primitive, so it never reads null; a record whose setValue was never called carries 0.0.
     */
    private double value;

    public String getTenantid() {
        return tenantid;
    }

    public void setTenantid(String tenantid) {
        this.tenantid = tenantid;
    }

    public String getAccountid() {
        return accountid;
    }

    public void setAccountid(String accountid) {
        this.accountid = accountid;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public String getFnumber() {
        return fnumber;
    }

    public void setFnumber(String fnumber) {
        this.fnumber = fnumber;
    }

    public String getCluster() {
        return cluster;
    }

    public void setCluster(String cluster) {
        this.cluster = cluster;
    }

    public String getInstance() {
        return instance;
    }

    public void setInstance(String instance) {
        this.instance = instance;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Date getBizDate() {
        return bizDate;
    }

    public void setBizDate(Date bizDate) {
        this.bizDate = bizDate;
    }

    public Map<String, String> getLabels() {
        return labels;
    }

    public void setLabels(Map<String, String> labels) {
        this.labels = labels;
    }

    public String getTraceid() {
        return traceid;
    }

    public void setTraceid(String traceid) {
        this.traceid = traceid;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
