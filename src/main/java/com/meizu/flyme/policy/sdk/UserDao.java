package com.meizu.flyme.policy.sdk;

import androidx.lifecycle.LiveData;

import com.meizu.familyguard.db.entity.User;
import com.meizu.familyguard.db.entity.UserAccount;

import java.util.List;

/**
 * DAO of table User (the local users: one per logged-in account). Implemented by UserDaoImpl.
 */
public abstract class UserDao {
    public abstract User getUserByImei(String imei);

    public abstract User getUserByPhone(String phone);

    public abstract LiveData<List<UserAccount>> getUsersWithAccountsLiveData();

    public abstract UserAccount getActiveUserAccount();

    public abstract LiveData<UserAccount> getActiveUserAccountLiveData();

    public abstract long insertUser(User user);

    public abstract int updateUser(User user);

    public abstract int updateServerStatus(int serverCode, String serverMessage);

    /** The user of the active account (null before login), as it changes. */
    public LiveData<UserAccount> getCurrentUser() {
        return getActiveUserAccountLiveData();
    }

    /** Every local user with its account, as they change. */
    public LiveData<List<UserAccount>> getAllUsers() {
        return getUsersWithAccountsLiveData();
    }
}
