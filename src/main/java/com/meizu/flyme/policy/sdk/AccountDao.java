/*
 * Reads and writes the Account table of a Room database with hand-written SQL through DaoSupport.
 * Blocking methods do the work, and Single, Maybe and LiveData methods wrap them. Several wrappers
 * are plain aliases: getAll, loadAll and loadAccounts all run listAll, getAccounts runs queryAll,
 * and observeAccounts runs observeAll.
 */
package com.meizu.flyme.policy.sdk;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import com.meizu.familyguard.db.DaoSupport;
import com.meizu.familyguard.db.entity.Account;

import java.util.List;

import io.reactivex.Maybe;
import io.reactivex.Single;

/**
 * DAO of table Account (the logged-in identities: SIM/phone/IMEI accounts). Account.role is
 * stored in the featureVersion column.
 */
public class AccountDao {
    /**
     * The featureVersion column is aliased to role so that the result maps onto Account.role.
     */
    private static final String SELECT = "SELECT `id`, `type`, `status`, `phone`, `imei`, `imsi`, `featureVersion` AS `role` FROM `Account`";
    private static final String[] TABLES = {"Account"};
    private final RoomDatabase db;

    public AccountDao(RoomDatabase db) {
        this.db = db;
    }

    /** Stores a new account and sets its id. */
    public long insert(Account account) {
        // INSERT OR REPLACE overwrites any row that has the same id. The account's id field is
        // then set from the value DaoSupport.insert returns.
        account.id = DaoSupport.insert(db, "INSERT OR REPLACE INTO `Account` (`id`,`type`,`status`,`phone`,`imei`,`featureVersion`,`imsi`) VALUES (?,?,?,?,?,?,?)",
                account.id, account.type, account.status, account.phone, account.imei, account.role, account.imsi);
        return account.id;
    }

    public int update(Account account) {
        // The id is bound last because it fills the WHERE placeholder, after the six SET values.
        return DaoSupport.update(db, "UPDATE `Account` SET `type` = ?, `status` = ?, `phone` = ?, `imei` = ?, `featureVersion` = ?, `imsi` = ? WHERE `id` = ?",
                account.type, account.status, account.phone, account.imei, account.role, account.imsi, account.id);
    }

    public int updateAllStatus(int status) {
        // With no WHERE clause, every account row gets this status.
        return DaoSupport.update(db, "UPDATE `Account` SET `status` = ?", status);
    }

    public Account findByImei(String imei, int[] types) {
        // For example, types {1, 3} produce "IN (?,?)" with the arguments [imei, 1, 3].
        return DaoSupport.first(db, Account.class, SELECT + " WHERE `imei` = ? AND `type` IN (" + marks(types) + ")", args(imei, types));
    }

    public Account findByPhone(String phone, int[] types) {
        return DaoSupport.first(db, Account.class, SELECT + " WHERE `phone` = ? AND `type` IN (" + marks(types) + ")", args(phone, types));
    }

    /** The account logged in by phone and SMS code (type 2), if any. */
    public Account findMasterAccount() {
        return DaoSupport.first(db, Account.class, SELECT + " WHERE `type` = 2 LIMIT 1");
    }

    /** Every account, in id order. */
    public List<Account> listAll() {
        return DaoSupport.list(db, Account.class, SELECT + " ORDER BY `id`");
    }

    /** The accounts signed in by phone number (SIM or SMS code: GROUP_A_TYPES), in id order. */
    public Single<List<Account>> queryAll() {
        // Only the first two GROUP_A_TYPES entries are used, one for each of the query's two
        // placeholders.
        Object[] types = {Account.GROUP_A_TYPES[0], Account.GROUP_A_TYPES[1]};
        // fromCallable delays the query until subscription, so it runs on whatever scheduler the
        // subscriber chooses.
        return Single.fromCallable(() -> DaoSupport.list(db, Account.class, SELECT + " WHERE `type` IN (?, ?) ORDER BY `id`", types));
    }

    public Single<List<Account>> getAll() {
        return Single.fromCallable(this::listAll);
    }

    public Single<List<Account>> loadAll() {
        return getAll();
    }

    public Single<List<Account>> loadAccounts() {
        return getAll();
    }

    public Single<List<Account>> getAccounts() {
        return queryAll();
    }

    public LiveData<List<Account>> observeAll() {
        // TABLES ties this LiveData to the Account table, and each refresh re-runs listAll.
        return DaoSupport.live(db, TABLES, this::listAll);
    }

    public LiveData<List<Account>> observeAccounts() {
        return observeAll();
    }

    /** Completes empty when no account has that id. */
    public Maybe<Account> findById(long id) {
        return Maybe.fromCallable(() -> DaoSupport.first(db, Account.class, SELECT + " WHERE `id` = ?", id));
    }

    private static String marks(int[] types) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < types.length; i++) {
            // This writes one placeholder per type, with a comma before each one after the first.
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    private static Object[] args(String first, int[] types) {
        Object[] args = new Object[types.length + 1];
        // Slot 0 matches the column placeholder that comes before IN, and the types fill the slots
        // after it in order.
        args[0] = first;
        for (int i = 0; i < types.length; i++) {
            args[i + 1] = types[i];
        }
        return args;
    }
}
