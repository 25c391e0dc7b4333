// Stand-in for the host platform's class kd.bos.session.SessionInfo.
package kd.bos.session;

/** What a request context is made from: the user, account and tenant of a session. */
public class SessionInfo {
    private String tenantId;
    private String sandboxId;
    private String orgId;
    private String userId;
    private String userName;
    private String userOpenId;
    private String userType;
    private String yzjAppId;
    private String yzjAppTicket;
    private String language;
    private String uid;
    private String accCompany;
    private String accountId;
    private String client;
    private String api3rdAppId;
    private String loginOrg;
    private String bizPartnerId;

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setSandboxId(String sandboxId) {
        this.sandboxId = sandboxId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserOpenId(String userOpenId) {
        this.userOpenId = userOpenId;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setYzjAppId(String yzjAppId) {
        this.yzjAppId = yzjAppId;
    }

    public void setYzjAppTicket(String yzjAppTicket) {
        this.yzjAppTicket = yzjAppTicket;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setAccCompany(String accCompany) {
        this.accCompany = accCompany;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setApi3rdAppId(String api3rdAppId) {
        this.api3rdAppId = api3rdAppId;
    }

    public void setLoginOrg(String loginOrg) {
        this.loginOrg = loginOrg;
    }

    public void setBizPartnerId(String bizPartnerId) {
        this.bizPartnerId = bizPartnerId;
    }
}
