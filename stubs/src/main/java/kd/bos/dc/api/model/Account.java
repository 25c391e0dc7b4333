// Stand-in for the host platform's class kd.bos.dc.api.model.Account.
package kd.bos.dc.api.model;

/** A data center (account) of a tenant. */
public class Account {
    private String accountId;
    private String tenantId;

    public Account() {
    }

    public Account(String accountId, String tenantId) {
        this.accountId = accountId;
        this.tenantId = tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
}
