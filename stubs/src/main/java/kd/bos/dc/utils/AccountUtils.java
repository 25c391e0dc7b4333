// Stand-in for the host platform's class kd.bos.dc.utils.AccountUtils.
package kd.bos.dc.utils;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dc.api.model.Account;
import kd.bos.standin.Host;

/** Finds the accounts a run registered in Host. */
public class AccountUtils {
    private AccountUtils() {
    }

    /** The tenant's account with that id; an unknown or missing id gives the tenant's first account. */
    public static Account getCorrectAccount(String accountId, String tenantId) {
        List<Account> ofTenant = Host.accounts().stream()
                .filter(a -> tenantId == null || tenantId.equals(a.getTenantId())).collect(Collectors.toList());
        return ofTenant.stream().filter(a -> a.getAccountId().equals(accountId)).findFirst()
                .orElse(ofTenant.isEmpty() ? null : ofTenant.get(0));
    }
}
