package com.welretra.radella.model;

import com.welretra.radella.model.bean.UserInfoBean;
import com.welretra.radella.model.bean.WelretraAccountsBean;

import java.util.List;

/**
 * The identities of the signed-in account (the drawer's account list): set from the server's
 * answer, grown by an added identity, and kept up to date when one is edited.
 */
public class AccountManager {
    private static final AccountManager instance = new AccountManager();
    private WelretraAccountsBean accounts;

    public static AccountManager getInstance() {
        return instance;
    }

    public synchronized WelretraAccountsBean getAccounts() {
        return accounts;
    }

    public WelretraAccountsBean getWelretraAccounts() {
        return getAccounts();
    }

    public synchronized void setAccounts(WelretraAccountsBean accounts) {
        this.accounts = accounts;
    }

    public synchronized void addAccount(UserInfoBean identity) {
        if (accounts == null || accounts.getEmbedded() == null || accounts.getEmbedded().getIdentities() == null) {
            accounts = new WelretraAccountsBean();
        }
        List<UserInfoBean> identities = accounts.getEmbedded().getIdentities();
        for (int i = 0; i < identities.size(); i++) {
            if (identities.get(i).getId() != null && identities.get(i).getId().equals(identity.getId())) {
                identities.set(i, identity);
                return;
            }
        }
        identities.add(identity);
    }

    /** Replaces the stored identity of the same id (an identity not stored is left out). */
    public synchronized void updateAccount(UserInfoBean identity) {
        if (accounts == null || identity == null || accounts.getEmbedded() == null
                || accounts.getEmbedded().getIdentities() == null) {
            return;
        }
        List<UserInfoBean> identities = accounts.getEmbedded().getIdentities();
        for (int i = 0; i < identities.size(); i++) {
            if (identities.get(i).getId() != null && identities.get(i).getId().equals(identity.getId())) {
                identities.set(i, identity);
            }
        }
    }
}
