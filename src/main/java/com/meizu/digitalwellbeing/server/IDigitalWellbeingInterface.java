/*
 * Defines the Binder contract through which clients reach a digital-wellbeing service: usage
 * statistics over a number of days, app categories, per-package and per-category limit times,
 * period limits tied to an admin id, and stored raw periods. On the service side, Stub.onTransact
 * checks the interface token, reads each call's arguments from the incoming Parcel in a fixed
 * order, calls the abstract method and writes the result into the reply. On the client side, Proxy
 * writes the same arguments in the same order under the same transaction code, blocks in transact
 * and decodes the reply, so each Proxy method and its onTransact case must always change together.
 * Stub.asInterface picks either the local object or a new Proxy for a Binder handle. A single
 * process-wide fallback in Proxy.sDefaultImpl takes calls whose transact returns false, and
 * Default is an implementation that answers null, false or zero.
 */
package com.meizu.digitalwellbeing.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.meizu.digitalwellbeing.server.data.Category;
import com.meizu.digitalwellbeing.server.data.CategoryLimitInfo;
import com.meizu.digitalwellbeing.server.data.CategoryUsingTimeStats;
import com.meizu.digitalwellbeing.server.data.DataToken;
import com.meizu.digitalwellbeing.server.data.NotificationTimesStats;
import com.meizu.digitalwellbeing.server.data.PackageLimitInfo;
import com.meizu.digitalwellbeing.server.data.PackageNotificationTimesStats;
import com.meizu.digitalwellbeing.server.data.PackageUsingTimeStats;
import com.meizu.digitalwellbeing.server.data.PeriodLimitInfo;
import com.meizu.digitalwellbeing.server.data.PickupTimesStats;
import com.meizu.digitalwellbeing.server.data.RawPeriodInfo;
import com.meizu.digitalwellbeing.server.data.UsingTimeStats;

/**
 * Every method declares RemoteException because a call through Proxy crosses processes; on a local
 * Stub returned by asInterface it is an ordinary method call with no parceling. Arguments travel
 * by position only, so the parameter names here need not match the names Proxy or Default give the
 * same slot, and callers must follow the order declared here.
 */
public interface IDigitalWellbeingInterface extends IInterface {
    /**
     * Arguments go out as the category id long, the RawPeriodInfo behind a 1 or 0 presence marker,
     * then adminId; a null periodInfo reaches the service as null. The long result is whatever the
     * service writes with writeLong, and Default answers 0.
     */
    long addCategoryPeriod(long categoryId, RawPeriodInfo periodInfo, long adminId) throws RemoteException;

    /**
     * Same wire shape as addCategoryPeriod except that the first slot is a string written with
     * writeString, so a null packageName arrives as null on the service side.
     */
    long addPackagePeriod(String packageName, RawPeriodInfo periodInfo, long adminId) throws RemoteException;

    /**
     * Keyed by a numeric period id rather than a package or category; the RawPeriodInfo presence
     * marker and the long result work as in the other add calls, under its own transaction code.
     */
    long addPeriod(long periodId, RawPeriodInfo periodInfo, long adminId) throws RemoteException;

    /**
     * The flag crosses the wire as an int, 1 for true and 0 for false. A null array is written
     * with a negative length and createTypedArray turns that back into null, so callers can
     * receive null as well as an empty array.
     */
    Category[] getCategories(boolean useCachedData) throws RemoteException;

    /**
     * Only adminId is sent; the reply is a typed array, so null and empty stay distinct across the
     * Parcel.
     */
    PeriodLimitInfo[] getCategoriesPeriodLimitInfo(long adminId) throws RemoteException;

    /**
     * The cache flag is written before the id and onTransact reads them in that order. A null
     * Category comes back behind a 0 marker and reaches the caller as null.
     */
    Category getCategory(boolean useCachedData, int id) throws RemoteException;

    /**
     * Both ids go as longs, category id first; a null result is carried as a 0 marker.
     */
    PeriodLimitInfo getCategoryPeriodLimitInfo(long categoryId, long adminId) throws RemoteException;

    /**
     * Two longs in, a RawPeriodInfo array out; null and empty arrays stay distinct.
     */
    RawPeriodInfo[] getCategoryRawPeriod(long categoryId, long adminId) throws RemoteException;

    /**
     * The token is in-out: the service decodes its own token from the request, and after the call
     * the Proxy overwrites the caller's token object with the one the service writes back, so
     * changes the service makes become visible to the caller.
     */
    CategoryUsingTimeStats[] getCategoryUsingTimeStats(int numDays, DataToken token) throws RemoteException;

    /**
     * Paired with setCurrentAdmin; the value comes back as a single long, and Default answers 0.
     */
    long getCurrentAdmin() throws RemoteException;

    /**
     * Only the cache flag goes out, as 1 or 0; the reply is a typed array that may be null.
     */
    CategoryLimitInfo[] getLimitedCategoriesInfo(boolean useCachedData) throws RemoteException;

    /**
     * Flag first, then the int id; the result is optional and arrives as null behind a 0 marker.
     */
    CategoryLimitInfo getLimitedCategoryInfo(boolean useCachedData, int id) throws RemoteException;

    /**
     * Flag first, then the package name; a null result is carried as a 0 marker.
     */
    PackageLimitInfo getLimitedPackageInfo(boolean useCachedData, String packageName) throws RemoteException;

    /**
     * Single flag in, typed array out, using transaction code 17.
     */
    PackageLimitInfo[] getLimitedPackagesInfo(boolean useCachedData) throws RemoteException;

    /**
     * Arguments go out as numDays, packageName, then the marked token; the token is in-out exactly
     * as for the whole-phone statistics calls.
     */
    PackageNotificationTimesStats[] getPackageNotificationTimesStats(int numDays, String packageName, DataToken token) throws RemoteException;

    /**
     * Package name then adminId; the optional result is null when the service writes the 0 marker.
     */
    PeriodLimitInfo getPackagePeriodLimitInfo(String packageName, long adminId) throws RemoteException;

    /**
     * Package name then adminId in; a RawPeriodInfo array out.
     */
    RawPeriodInfo[] getPackageRawPeriod(String packageName, long adminId) throws RemoteException;

    /**
     * Same argument order as getPackageNotificationTimesStats, under code 8, with the same in-out
     * token.
     */
    PackageUsingTimeStats[] getPackageUsingTimeStats(int numDays, String packageName, DataToken token) throws RemoteException;

    /**
     * numDays and the marked token in; the typed array and then the token come back in that order.
     */
    PackageNotificationTimesStats[] getPackagesNotificationTimesStats(int numDays, DataToken token) throws RemoteException;

    /**
     * adminId in, PeriodLimitInfo array out; null and empty arrays stay distinct.
     */
    PeriodLimitInfo[] getPackagesPeriodLimitInfo(long adminId) throws RemoteException;

    /**
     * numDays and marked token in; typed array and token out, under code 5.
     */
    PackageUsingTimeStats[] getPackagesUsingTimeStats(int numDays, DataToken token) throws RemoteException;

    /**
     * Same layout as getPhoneUsingTimeStats with a different element type and code 3.
     */
    NotificationTimesStats[] getPhoneNotificationTimesStats(int numDays, DataToken token) throws RemoteException;

    /**
     * numDays and marked token in; the reply holds the array first and then the token, which the
     * Proxy reads into the caller's object.
     */
    UsingTimeStats[] getPhoneUsingTimeStats(int numDays, DataToken token) throws RemoteException;

    /**
     * Same layout as the other whole-phone statistics calls, under code 4.
     */
    PickupTimesStats[] getPickupTimesStats(int numDays, DataToken token) throws RemoteException;

    /**
     * Only adminId is sent; the reply is a RawPeriodInfo array.
     */
    RawPeriodInfo[] getRawPeriod(long adminId) throws RemoteException;

    /**
     * Carries no arguments and no result; only an exception written by the service reaches the
     * caller, through readException.
     */
    void init() throws RemoteException;

    /**
     * The third slot crosses as an int 1 or 0; Proxy names it useCachedData and Default isEnabled,
     * but only its position matters.
     */
    PeriodLimitInfo initCategoryPeriodLimitInfo(long categoryId, long adminId, boolean enabled) throws RemoteException;

    /**
     * String, long and flag in that order; the optional result is null behind a 0 marker.
     */
    PeriodLimitInfo initPackagePeriodLimitInfo(String packageName, long adminId, boolean enabled) throws RemoteException;

    /**
     * One string in, one boolean out, encoded as any nonzero int meaning true.
     */
    boolean isPackageLimitable(String pkg) throws RemoteException;

    /**
     * Only numDays and forceQuery cross the wire, both as ints; the DataToken comes back behind a
     * presence marker, so a null result is possible. The statistics calls take a DataToken as one
     * of their inputs.
     */
    DataToken queryUsageData(int numDays, boolean forceQuery) throws RemoteException;

    /**
     * Three longs are written in this order; Proxy names the two trailing values days and adminId
     * while Default names them startMillis and endMillis, so callers must follow position, not
     * name.
     */
    long removeCategoryPeriod(long categoryId, long startTime, long endTime) throws RemoteException;

    /**
     * Package name, then two longs; the long result is read with readLong.
     */
    long removePackagePeriod(String packageName, long startTime, long endTime) throws RemoteException;

    /**
     * Three longs in, one long out, under code 40.
     */
    long removePeriod(long periodId, long startTime, long endTime) throws RemoteException;

    /**
     * Six values go out as int, int, long, long, flag, flag, with both booleans encoded as 1 or 0.
     * Proxy names the first two ints type and categoryId, so the int declared here as categoryId
     * is the first one written.
     */
    boolean setCategoryLimitTime(int categoryId, int infoId, long startTime, long endTime, boolean startOrEnd, boolean replace) throws RemoteException;

    /**
     * Appends a long and a flag to the six values of setCategoryLimitTime, read last on the
     * service side, and uses its own code 16.
     */
    boolean setCategoryLimitTimeWithAdmin(int categoryId, int infoId, long startTime, long endTime, boolean startOrEnd, boolean replace, long adminId, boolean isEnabled) throws RemoteException;

    /**
     * Category id as a long, then two flags; the optional result arrives as null behind a 0
     * marker.
     */
    PeriodLimitInfo setCategoryPeriodLimit(long categoryId, boolean enabled, boolean update) throws RemoteException;

    /**
     * Long, two flags, long, flag in that order; Proxy calls the final flag useCachedData.
     */
    PeriodLimitInfo setCategoryPeriodLimitWithAdmin(long categoryId, boolean enabled, boolean update, long adminId, boolean isEnabled) throws RemoteException;

    /**
     * No result; the admin id goes as a single long, and only an exception can come back.
     */
    void setCurrentAdmin(long adminId) throws RemoteException;

    /**
     * Order on the wire is int, string, long, long, flag, flag; the string sits second, so a
     * reordering here must be matched in case 13.
     */
    boolean setPackageLimitTime(int infoId, String packageName, long startTime, long endTime, boolean startOrEnd, boolean update) throws RemoteException;

    /**
     * Adds adminId and a final flag after the six values of setPackageLimitTime, under code 15.
     */
    boolean setPackageLimitTimeWithAdmin(int infoId, String packageName, long startTime, long endTime, boolean startOrEnd, boolean update, long adminId, boolean isEnabled) throws RemoteException;

    /**
     * String then two flags; the optional result is null behind a 0 marker.
     */
    PeriodLimitInfo setPackagePeriodLimit(String packageName, boolean enabled, boolean update) throws RemoteException;

    /**
     * String, flag, flag, long, flag in that order, under code 32.
     */
    PeriodLimitInfo setPackagePeriodLimitWithAdmin(String packageName, boolean enabled, boolean update, long adminId, boolean isEnabled) throws RemoteException;

    /**
     * Same wire shape as addCategoryPeriod under code 45.
     */
    long updateCategoryPeriod(long categoryId, RawPeriodInfo periodInfo, long adminId) throws RemoteException;

    /**
     * Same wire shape as addPackagePeriod under code 44.
     */
    long updatePackagePeriod(String packageName, RawPeriodInfo periodInfo, long adminId) throws RemoteException;

    /**
     * Same wire shape as addPeriod under code 43.
     */
    long updatePeriod(long periodId, RawPeriodInfo periodInfo, long adminId) throws RemoteException;

    /**
     * Service-side base: a subclass supplies the interface methods and an instance is handed out
     * as the Binder that clients reach. It is itself the IInterface, so its asBinder returns this,
     * and its onTransact turns each incoming Parcel back into a method call.
     */
    abstract class Stub extends Binder implements IDigitalWellbeingInterface {
        /**
         * Transaction codes 1 through 45, one per interface method. onTransact and Proxy refer to
         * some codes as bare numbers and to others through these constants, so a code can only be
         * changed by editing all three places together, and client and service must be built with
         * matching values.
         */
        static final int TRANSACTION_addCategoryPeriod = 39;
        static final int TRANSACTION_addPackagePeriod = 38;
        static final int TRANSACTION_addPeriod = 37;
        /**
         * Identity of the interface: attachInterface and queryLocalInterface key on it, every
         * Proxy call writes it first as the interface token, every numbered onTransact case
         * enforces it, and the descriptor query answers with it.
         */
        private static final String DESCRIPTOR = "com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface";
        static final int TRANSACTION_getCategories = 10;
        static final int TRANSACTION_getCategoriesPeriodLimitInfo = 29;
        static final int TRANSACTION_getCategory = 11;
        static final int TRANSACTION_getCategoryPeriodLimitInfo = 27;
        static final int TRANSACTION_getCategoryRawPeriod = 36;
        static final int TRANSACTION_getCategoryUsingTimeStats = 9;
        static final int TRANSACTION_getCurrentAdmin = 23;
        static final int TRANSACTION_getLimitedCategoriesInfo = 18;
        static final int TRANSACTION_getLimitedCategoryInfo = 20;
        static final int TRANSACTION_getLimitedPackageInfo = 19;
        static final int TRANSACTION_getLimitedPackagesInfo = 17;
        static final int TRANSACTION_getPackageNotificationTimesStats = 7;
        static final int TRANSACTION_getPackagePeriodLimitInfo = 26;
        static final int TRANSACTION_getPackageRawPeriod = 35;
        static final int TRANSACTION_getPackageUsingTimeStats = 8;
        static final int TRANSACTION_getPackagesNotificationTimesStats = 6;
        static final int TRANSACTION_getPackagesPeriodLimitInfo = 28;
        static final int TRANSACTION_getPackagesUsingTimeStats = 5;
        static final int TRANSACTION_getPhoneNotificationTimesStats = 3;
        static final int TRANSACTION_getPhoneUsingTimeStats = 2;
        static final int TRANSACTION_getPickupTimesStats = 4;
        static final int TRANSACTION_getRawPeriod = 34;
        static final int TRANSACTION_init = 12;
        static final int TRANSACTION_initCategoryPeriodLimitInfo = 25;
        static final int TRANSACTION_initPackagePeriodLimitInfo = 24;
        static final int TRANSACTION_isPackageLimitable = 21;
        static final int TRANSACTION_queryUsageData = 1;
        static final int TRANSACTION_removeCategoryPeriod = 42;
        static final int TRANSACTION_removePackagePeriod = 41;
        static final int TRANSACTION_removePeriod = 40;
        static final int TRANSACTION_setCategoryLimitTime = 14;
        static final int TRANSACTION_setCategoryLimitTimeWithAdmin = 16;
        static final int TRANSACTION_setCategoryPeriodLimit = 31;
        static final int TRANSACTION_setCategoryPeriodLimitWithAdmin = 33;
        static final int TRANSACTION_setCurrentAdmin = 22;
        static final int TRANSACTION_setPackageLimitTime = 13;
        static final int TRANSACTION_setPackageLimitTimeWithAdmin = 15;
        static final int TRANSACTION_setPackagePeriodLimit = 30;
        static final int TRANSACTION_setPackagePeriodLimitWithAdmin = 32;
        static final int TRANSACTION_updateCategoryPeriod = 45;
        static final int TRANSACTION_updatePackagePeriod = 44;
        static final int TRANSACTION_updatePeriod = 43;

        public Stub() {
            // Registering this object under DESCRIPTOR makes queryLocalInterface on it return the
            // object itself, which is how asInterface skips the Proxy inside the service's own
            // process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a Binder handle into a usable interface. A null handle gives null; a handle whose
         * local interface is of this type gives that object directly, so calls run without
         * parceling; any other handle is wrapped in a new Proxy on every call, so two calls with
         * the same handle give two distinct Proxy objects.
         */
        public static IDigitalWellbeingInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // queryLocalInterface yields null for a handle to another process, and a local object
            // registered under the same descriptor but of another type also falls through to a
            // Proxy.
            if (iin == null || !(iin instanceof IDigitalWellbeingInterface)) {
                return new Proxy(obj);
            }
            return (IDigitalWellbeingInterface) iin;
        }

        /**
         * Returns the process-wide fallback that Proxy methods call when transact returns false;
         * null until setDefaultImpl succeeds.
         */
        public static IDigitalWellbeingInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Sets the fallback at most once per process. The check on the current value runs first,
         * so any call after a success throws, even one passing null; a first call with null
         * returns false and leaves the fallback unset. Example: setDefaultImpl(a) returns true,
         * then setDefaultImpl(b) throws IllegalStateException and a stays in place.
         */
        public static boolean setDefaultImpl(IDigitalWellbeingInterface impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        /**
         * A Stub is its own Binder, so asInterface on the result of this call returns the same
         * object.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Handles each call arriving from another process. Every numbered case follows the same
         * steps: enforce the interface token, read arguments in the order the matching Proxy
         * method wrote them, call the implementation, write the no-exception header, then write
         * the result. Returning true tells the Binder layer the code was handled; remote calls can
         * arrive on several Binder threads at once.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // 1598968902 is INTERFACE_TRANSACTION: answer with the descriptor
            if (code != 1598968902) {
                // Some cases name their code with a literal and others with the matching constant;
                // both forms must equal the code the Proxy sends for that method.
                switch (code) {
                    case 1:
                        // enforceInterface checks that the caller wrote DESCRIPTOR as its
                        // interface token and throws if not, so a Parcel meant for another
                        // interface is rejected before any argument is read.
                        data.enforceInterface(DESCRIPTOR);
                        // Java evaluates arguments left to right, so numDays is read before the
                        // forceQuery int; any nonzero int counts as true.
                        DataToken dataToken = queryUsageData(data.readInt(), data.readInt() != 0);
                        // The no-exception header must come before the payload because the Proxy
                        // calls readException before reading any value. If the implementation
                        // throws, control leaves before this header is written.
                        reply.writeNoException();
                        // A presence marker precedes the token: 1 followed by its fields, or 0
                        // alone for null, matching the check the Proxy makes before
                        // createFromParcel.
                        if (dataToken != null) {
                            reply.writeInt(1);
                            // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the
                            // object as a return value rather than an argument.
                            dataToken.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case 2:
                        data.enforceInterface(DESCRIPTOR);
                        int phoneUsingDays = data.readInt();
                        // The token arrives behind the same 1 or 0 marker; with 0 the
                        // implementation receives null and must cope with it.
                        DataToken phoneUsingToken = data.readInt() != 0 ? DataToken.CREATOR.createFromParcel(data) : null;
                        UsingTimeStats[] phoneUsingTimeStats = getPhoneUsingTimeStats(phoneUsingDays, phoneUsingToken);
                        reply.writeNoException();
                        // The array goes first; a null array is written with a negative length and
                        // comes back as null from createTypedArray on the client.
                        reply.writeTypedArray(phoneUsingTimeStats, 1);
                        // After the result, the token, possibly changed by the implementation, is
                        // written back with its marker. This is what makes the token in-out: the
                        // Proxy reads these fields into the caller's own object.
                        if (phoneUsingToken != null) {
                            reply.writeInt(1);
                            phoneUsingToken.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    // Same layout as case 2: an int and a marked token in; a typed array and the
                    // marked token out.
                    case 3:
                        data.enforceInterface(DESCRIPTOR);
                        int phoneNotificationDays = data.readInt();
                        DataToken phoneNotificationToken = data.readInt() != 0 ? DataToken.CREATOR.createFromParcel(data) : null;
                        NotificationTimesStats[] phoneNotificationTimesStats = getPhoneNotificationTimesStats(phoneNotificationDays, phoneNotificationToken);
                        reply.writeNoException();
                        reply.writeTypedArray(phoneNotificationTimesStats, 1);
                        if (phoneNotificationToken != null) {
                            reply.writeInt(1);
                            phoneNotificationToken.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    // Same layout as case 2 with PickupTimesStats as the element type.
                    case 4:
                        data.enforceInterface(DESCRIPTOR);
                        int pickupDays = data.readInt();
                        DataToken pickupToken = data.readInt() != 0 ? DataToken.CREATOR.createFromParcel(data) : null;
                        PickupTimesStats[] pickupTimesStats = getPickupTimesStats(pickupDays, pickupToken);
                        reply.writeNoException();
                        reply.writeTypedArray(pickupTimesStats, 1);
                        if (pickupToken != null) {
                            reply.writeInt(1);
                            pickupToken.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    // Same layout as case 2; the element type is PackageUsingTimeStats.
                    case 5:
                        data.enforceInterface(DESCRIPTOR);
                        int packagesUsingDays = data.readInt();
                        DataToken packagesUsingToken = data.readInt() != 0 ? DataToken.CREATOR.createFromParcel(data) : null;
                        PackageUsingTimeStats[] packagesUsingTimeStats = getPackagesUsingTimeStats(packagesUsingDays, packagesUsingToken);
                        reply.writeNoException();
                        reply.writeTypedArray(packagesUsingTimeStats, 1);
                        if (packagesUsingToken != null) {
                            reply.writeInt(1);
                            packagesUsingToken.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    // Same layout as case 2; the element type is PackageNotificationTimesStats.
                    case 6:
                        data.enforceInterface(DESCRIPTOR);
                        int packagesNotificationDays = data.readInt();
                        DataToken packagesNotificationToken = data.readInt() != 0 ? DataToken.CREATOR.createFromParcel(data) : null;
                        PackageNotificationTimesStats[] packagesNotificationTimesStats = getPackagesNotificationTimesStats(packagesNotificationDays, packagesNotificationToken);
                        reply.writeNoException();
                        reply.writeTypedArray(packagesNotificationTimesStats, 1);
                        if (packagesNotificationToken != null) {
                            reply.writeInt(1);
                            packagesNotificationToken.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case 7:
                        data.enforceInterface(DESCRIPTOR);
                        int packageNotificationDays = data.readInt();
                        // The package name is read between numDays and the token, matching the
                        // Proxy's write order; reading the token first would make the string's
                        // bytes be taken for the marker.
                        String packageNotificationName = data.readString();
                        DataToken packageNotificationToken = data.readInt() != 0 ? DataToken.CREATOR.createFromParcel(data) : null;
                        PackageNotificationTimesStats[] packageNotificationTimesStats = getPackageNotificationTimesStats(packageNotificationDays, packageNotificationName, packageNotificationToken);
                        reply.writeNoException();
                        reply.writeTypedArray(packageNotificationTimesStats, 1);
                        if (packageNotificationToken != null) {
                            reply.writeInt(1);
                            packageNotificationToken.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    // Same layout as case 7: int, string, marked token in; typed array and token
                    // out.
                    case 8:
                        data.enforceInterface(DESCRIPTOR);
                        int packageUsingDays = data.readInt();
                        String packageUsingName = data.readString();
                        DataToken packageUsingToken = data.readInt() != 0 ? DataToken.CREATOR.createFromParcel(data) : null;
                        PackageUsingTimeStats[] packageUsingTimeStats = getPackageUsingTimeStats(packageUsingDays, packageUsingName, packageUsingToken);
                        reply.writeNoException();
                        reply.writeTypedArray(packageUsingTimeStats, 1);
                        if (packageUsingToken != null) {
                            reply.writeInt(1);
                            packageUsingToken.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    // Same layout as case 2 with CategoryUsingTimeStats elements.
                    case 9:
                        data.enforceInterface(DESCRIPTOR);
                        int categoryUsingDays = data.readInt();
                        DataToken categoryUsingToken = data.readInt() != 0 ? DataToken.CREATOR.createFromParcel(data) : null;
                        CategoryUsingTimeStats[] categoryUsingTimeStats = getCategoryUsingTimeStats(categoryUsingDays, categoryUsingToken);
                        reply.writeNoException();
                        reply.writeTypedArray(categoryUsingTimeStats, 1);
                        if (categoryUsingToken != null) {
                            reply.writeInt(1);
                            categoryUsingToken.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_getCategories:
                        data.enforceInterface(DESCRIPTOR);
                        // No token here: only the cache flag comes in and only the array goes out.
                        Category[] categories = getCategories(data.readInt() != 0);
                        reply.writeNoException();
                        reply.writeTypedArray(categories, 1);
                        return true;
                    case 11:
                        data.enforceInterface(DESCRIPTOR);
                        // Flag first, then id, as the Proxy writes them; a null Category goes back
                        // as a lone 0.
                        Category category = getCategory(data.readInt() != 0, data.readInt());
                        reply.writeNoException();
                        if (category != null) {
                            reply.writeInt(1);
                            category.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case 12:
                        data.enforceInterface(DESCRIPTOR);
                        // Void call, so the reply carries only the no-exception header.
                        init();
                        reply.writeNoException();
                        return true;
                    case 13:
                        data.enforceInterface(DESCRIPTOR);
                        // Reads int, string, two longs and two flags; the left-to-right evaluation
                        // of the argument list fixes this read order.
                        boolean packageLimitSet = setPackageLimitTime(data.readInt(), data.readString(), data.readLong(), data.readLong(), data.readInt() != 0, data.readInt() != 0);
                        reply.writeNoException();
                        // The boolean result travels as 1 or 0 and the Proxy treats any nonzero
                        // value as true.
                        reply.writeInt(packageLimitSet ? 1 : 0);
                        return true;
                    case TRANSACTION_setCategoryLimitTime:
                        data.enforceInterface(DESCRIPTOR);
                        // Same layout as code 13 except that the second value is an int, not a
                        // string.
                        boolean categoryLimitSet = setCategoryLimitTime(data.readInt(), data.readInt(), data.readLong(), data.readLong(), data.readInt() != 0, data.readInt() != 0);
                        reply.writeNoException();
                        reply.writeInt(categoryLimitSet ? 1 : 0);
                        return true;
                    case 15:
                        data.enforceInterface(DESCRIPTOR);
                        // Code 15 reads a long and a flag after the six values of code 13, in that
                        // order.
                        boolean packageLimitWithAdminSet = setPackageLimitTimeWithAdmin(data.readInt(), data.readString(), data.readLong(), data.readLong(), data.readInt() != 0, data.readInt() != 0, data.readLong(), data.readInt() != 0);
                        reply.writeNoException();
                        reply.writeInt(packageLimitWithAdminSet ? 1 : 0);
                        return true;
                    case TRANSACTION_setCategoryLimitTimeWithAdmin:
                        data.enforceInterface(DESCRIPTOR);
                        // Code 16 reads the six values of code 14, then adminId as a long and a
                        // final flag.
                        boolean categoryLimitWithAdminSet = setCategoryLimitTimeWithAdmin(data.readInt(), data.readInt(), data.readLong(), data.readLong(), data.readInt() != 0, data.readInt() != 0, data.readLong(), data.readInt() != 0);
                        reply.writeNoException();
                        reply.writeInt(categoryLimitWithAdminSet ? 1 : 0);
                        return true;
                    case TRANSACTION_getLimitedPackagesInfo:
                        data.enforceInterface(DESCRIPTOR);
                        // One flag in, a PackageLimitInfo array out.
                        PackageLimitInfo[] limitedPackagesInfo = getLimitedPackagesInfo(data.readInt() != 0);
                        reply.writeNoException();
                        reply.writeTypedArray(limitedPackagesInfo, 1);
                        return true;
                    case TRANSACTION_getLimitedCategoriesInfo:
                        data.enforceInterface(DESCRIPTOR);
                        CategoryLimitInfo[] limitedCategoriesInfo = getLimitedCategoriesInfo(data.readInt() != 0);
                        reply.writeNoException();
                        reply.writeTypedArray(limitedCategoriesInfo, 1);
                        return true;
                    case TRANSACTION_getLimitedPackageInfo:
                        data.enforceInterface(DESCRIPTOR);
                        // Flag before package name; the optional result is written behind a
                        // presence marker.
                        PackageLimitInfo limitedPackageInfo = getLimitedPackageInfo(data.readInt() != 0, data.readString());
                        reply.writeNoException();
                        if (limitedPackageInfo != null) {
                            reply.writeInt(1);
                            limitedPackageInfo.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_getLimitedCategoryInfo:
                        data.enforceInterface(DESCRIPTOR);
                        // Flag, then the category id as an int; this call uses an int id while the
                        // period-limit calls use a long.
                        CategoryLimitInfo limitedCategoryInfo = getLimitedCategoryInfo(data.readInt() != 0, data.readInt());
                        reply.writeNoException();
                        if (limitedCategoryInfo != null) {
                            reply.writeInt(1);
                            limitedCategoryInfo.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_isPackageLimitable:
                        data.enforceInterface(DESCRIPTOR);
                        // One string in, a boolean out as 1 or 0.
                        boolean packageLimitable = isPackageLimitable(data.readString());
                        reply.writeNoException();
                        reply.writeInt(packageLimitable ? 1 : 0);
                        return true;
                    case TRANSACTION_setCurrentAdmin:
                        data.enforceInterface(DESCRIPTOR);
                        // Void call: only the no-exception header goes back.
                        setCurrentAdmin(data.readLong());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_getCurrentAdmin:
                        data.enforceInterface(DESCRIPTOR);
                        long currentAdmin = getCurrentAdmin();
                        reply.writeNoException();
                        // The admin id is returned as a single long with no presence marker, so it
                        // cannot be null.
                        reply.writeLong(currentAdmin);
                        return true;
                    case TRANSACTION_initPackagePeriodLimitInfo:
                        data.enforceInterface(DESCRIPTOR);
                        // String, long, flag in that order; the optional PeriodLimitInfo goes back
                        // behind a marker.
                        PeriodLimitInfo packagePeriodInit = initPackagePeriodLimitInfo(data.readString(), data.readLong(), data.readInt() != 0);
                        reply.writeNoException();
                        if (packagePeriodInit != null) {
                            reply.writeInt(1);
                            packagePeriodInit.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_initCategoryPeriodLimitInfo:
                        data.enforceInterface(DESCRIPTOR);
                        // The category variant reads the id as a long, then adminId, then the
                        // flag.
                        PeriodLimitInfo categoryPeriodInit = initCategoryPeriodLimitInfo(data.readLong(), data.readLong(), data.readInt() != 0);
                        reply.writeNoException();
                        if (categoryPeriodInit != null) {
                            reply.writeInt(1);
                            categoryPeriodInit.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_getPackagePeriodLimitInfo:
                        data.enforceInterface(DESCRIPTOR);
                        // String then long; a null result is written as a lone 0.
                        PeriodLimitInfo packagePeriodLimitInfo = getPackagePeriodLimitInfo(data.readString(), data.readLong());
                        reply.writeNoException();
                        if (packagePeriodLimitInfo != null) {
                            reply.writeInt(1);
                            packagePeriodLimitInfo.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_getCategoryPeriodLimitInfo:
                        data.enforceInterface(DESCRIPTOR);
                        // Two longs, category id first, then adminId.
                        PeriodLimitInfo categoryPeriodLimitInfo = getCategoryPeriodLimitInfo(data.readLong(), data.readLong());
                        reply.writeNoException();
                        if (categoryPeriodLimitInfo != null) {
                            reply.writeInt(1);
                            categoryPeriodLimitInfo.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_getPackagesPeriodLimitInfo:
                        data.enforceInterface(DESCRIPTOR);
                        // adminId in; a typed array out, null-safe through the negative length.
                        PeriodLimitInfo[] packagesPeriodLimitInfo = getPackagesPeriodLimitInfo(data.readLong());
                        reply.writeNoException();
                        reply.writeTypedArray(packagesPeriodLimitInfo, 1);
                        return true;
                    case TRANSACTION_getCategoriesPeriodLimitInfo:
                        data.enforceInterface(DESCRIPTOR);
                        // Same as case 28 but for categories.
                        PeriodLimitInfo[] categoriesPeriodLimitInfo = getCategoriesPeriodLimitInfo(data.readLong());
                        reply.writeNoException();
                        reply.writeTypedArray(categoriesPeriodLimitInfo, 1);
                        return true;
                    case TRANSACTION_setPackagePeriodLimit:
                        data.enforceInterface(DESCRIPTOR);
                        // String, then two flags; the result is optional.
                        PeriodLimitInfo packagePeriodLimit = setPackagePeriodLimit(data.readString(), data.readInt() != 0, data.readInt() != 0);
                        reply.writeNoException();
                        if (packagePeriodLimit != null) {
                            reply.writeInt(1);
                            packagePeriodLimit.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_setCategoryPeriodLimit:
                        data.enforceInterface(DESCRIPTOR);
                        // Long, then two flags; the result is optional.
                        PeriodLimitInfo categoryPeriodLimit = setCategoryPeriodLimit(data.readLong(), data.readInt() != 0, data.readInt() != 0);
                        reply.writeNoException();
                        if (categoryPeriodLimit != null) {
                            reply.writeInt(1);
                            categoryPeriodLimit.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_setPackagePeriodLimitWithAdmin:
                        data.enforceInterface(DESCRIPTOR);
                        // String, flag, flag, long, flag; the five reads run in argument order.
                        PeriodLimitInfo packagePeriodLimitWithAdmin = setPackagePeriodLimitWithAdmin(data.readString(), data.readInt() != 0, data.readInt() != 0, data.readLong(), data.readInt() != 0);
                        reply.writeNoException();
                        if (packagePeriodLimitWithAdmin != null) {
                            reply.writeInt(1);
                            packagePeriodLimitWithAdmin.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_setCategoryPeriodLimitWithAdmin:
                        data.enforceInterface(DESCRIPTOR);
                        // Long, flag, flag, long, flag; mirrors case 32 with a numeric id.
                        PeriodLimitInfo categoryPeriodLimitWithAdmin = setCategoryPeriodLimitWithAdmin(data.readLong(), data.readInt() != 0, data.readInt() != 0, data.readLong(), data.readInt() != 0);
                        reply.writeNoException();
                        if (categoryPeriodLimitWithAdmin != null) {
                            reply.writeInt(1);
                            categoryPeriodLimitWithAdmin.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_getRawPeriod:
                        data.enforceInterface(DESCRIPTOR);
                        // Only adminId comes in; a RawPeriodInfo array goes out.
                        RawPeriodInfo[] rawPeriod = getRawPeriod(data.readLong());
                        reply.writeNoException();
                        reply.writeTypedArray(rawPeriod, 1);
                        return true;
                    case TRANSACTION_getPackageRawPeriod:
                        data.enforceInterface(DESCRIPTOR);
                        // String then long in; a RawPeriodInfo array out.
                        RawPeriodInfo[] packageRawPeriod = getPackageRawPeriod(data.readString(), data.readLong());
                        reply.writeNoException();
                        reply.writeTypedArray(packageRawPeriod, 1);
                        return true;
                    case TRANSACTION_getCategoryRawPeriod:
                        data.enforceInterface(DESCRIPTOR);
                        // Two longs in; a RawPeriodInfo array out.
                        RawPeriodInfo[] categoryRawPeriod = getCategoryRawPeriod(data.readLong(), data.readLong());
                        reply.writeNoException();
                        reply.writeTypedArray(categoryRawPeriod, 1);
                        return true;
                    case TRANSACTION_addPeriod:
                        data.enforceInterface(DESCRIPTOR);
                        // The RawPeriodInfo sits between the two longs behind a presence marker,
                        // so a null info still consumes one int and the trailing adminId read
                        // stays aligned.
                        long addedPeriod = addPeriod(data.readLong(), data.readInt() != 0 ? RawPeriodInfo.CREATOR.createFromParcel(data) : null, data.readLong());
                        reply.writeNoException();
                        reply.writeLong(addedPeriod);
                        return true;
                    case TRANSACTION_addPackagePeriod:
                        data.enforceInterface(DESCRIPTOR);
                        // String, marked RawPeriodInfo, long; the long result goes back with
                        // writeLong.
                        long addedPackagePeriod = addPackagePeriod(data.readString(), data.readInt() != 0 ? RawPeriodInfo.CREATOR.createFromParcel(data) : null, data.readLong());
                        reply.writeNoException();
                        reply.writeLong(addedPackagePeriod);
                        return true;
                    case TRANSACTION_addCategoryPeriod:
                        data.enforceInterface(DESCRIPTOR);
                        // Long, marked RawPeriodInfo, long; same reply shape as code 37.
                        long addedCategoryPeriod = addCategoryPeriod(data.readLong(), data.readInt() != 0 ? RawPeriodInfo.CREATOR.createFromParcel(data) : null, data.readLong());
                        reply.writeNoException();
                        reply.writeLong(addedCategoryPeriod);
                        return true;
                    case TRANSACTION_removePeriod:
                        data.enforceInterface(DESCRIPTOR);
                        // Three longs in the order the Proxy wrote them; one long back.
                        long removedPeriod = removePeriod(data.readLong(), data.readLong(), data.readLong());
                        reply.writeNoException();
                        reply.writeLong(removedPeriod);
                        return true;
                    case TRANSACTION_removePackagePeriod:
                        data.enforceInterface(DESCRIPTOR);
                        // String then two longs; one long back.
                        long removedPackagePeriod = removePackagePeriod(data.readString(), data.readLong(), data.readLong());
                        reply.writeNoException();
                        reply.writeLong(removedPackagePeriod);
                        return true;
                    case TRANSACTION_removeCategoryPeriod:
                        data.enforceInterface(DESCRIPTOR);
                        // Three longs in; one long back.
                        long removedCategoryPeriod = removeCategoryPeriod(data.readLong(), data.readLong(), data.readLong());
                        reply.writeNoException();
                        reply.writeLong(removedCategoryPeriod);
                        return true;
                    case TRANSACTION_updatePeriod:
                        data.enforceInterface(DESCRIPTOR);
                        // Same layout as code 37 under code 43.
                        long updatedPeriod = updatePeriod(data.readLong(), data.readInt() != 0 ? RawPeriodInfo.CREATOR.createFromParcel(data) : null, data.readLong());
                        reply.writeNoException();
                        reply.writeLong(updatedPeriod);
                        return true;
                    case TRANSACTION_updatePackagePeriod:
                        data.enforceInterface(DESCRIPTOR);
                        // Same layout as code 38 under code 44.
                        long updatedPackagePeriod = updatePackagePeriod(data.readString(), data.readInt() != 0 ? RawPeriodInfo.CREATOR.createFromParcel(data) : null, data.readLong());
                        reply.writeNoException();
                        reply.writeLong(updatedPackagePeriod);
                        return true;
                    case TRANSACTION_updateCategoryPeriod:
                        data.enforceInterface(DESCRIPTOR);
                        // Same layout as code 39 under code 45.
                        long updatedCategoryPeriod = updateCategoryPeriod(data.readLong(), data.readInt() != 0 ? RawPeriodInfo.CREATOR.createFromParcel(data) : null, data.readLong());
                        reply.writeNoException();
                        reply.writeLong(updatedCategoryPeriod);
                        return true;
                    default:
                        // Codes this interface does not define go to Binder's own handling, which
                        // returns false for codes it does not know; a Proxy that sees false turns
                        // to sDefaultImpl when one is set.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                // No enforceInterface on this path: the reply is just the descriptor string.
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        /**
         * Client-side implementation around a remote handle. Each method obtains two Parcels,
         * writes the interface token and its arguments, makes a synchronous transact with the
         * method's code and decodes the reply; both Parcels are recycled in finally on every path.
         */
        private static class Proxy implements IDigitalWellbeingInterface {
            /**
             * Static and shared by every Proxy in the process; set by Stub.setDefaultImpl and read
             * through Stub.getDefaultImpl.
             */
            public static IDigitalWellbeingInterface sDefaultImpl;
            /**
             * The handle passed to asInterface, assigned only in the constructor; every call goes
             * through it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote handle, not this, so passing a Proxy's binder onward refers
                // to the service itself.
                return this.mRemote;
            }

            /**
             * Matches the string onTransact returns for the descriptor query.
             */
            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * Writes numDays and the flag as ints, then reads an optional DataToken from the
             * reply; this token is what the statistics calls take as input.
             */
            @Override
            public DataToken queryUsageData(int numDays, boolean forceQuery) throws RemoteException {
                DataToken result;
                // Taken from Parcel's pool; the finally block returns both on every path,
                // including when readException rethrows.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The interface token must go first because every numbered onTransact case
                    // calls enforceInterface before reading arguments.
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(numDays);
                    data.writeInt(forceQuery ? 1 : 0);
                    // Flag 0 makes the call synchronous, so transact blocks until the reply is
                    // filled. The reply is decoded when transact reports true, and also when it
                    // reports false with no fallback set; only false with a fallback set routes
                    // the call to sDefaultImpl with the same arguments. Example: a service that
                    // returns false for code 1 with Default registered gives the caller null.
                    if (this.mRemote.transact(1, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        // Rethrows any exception the service wrote into the reply; otherwise
                        // consumes the no-exception header.
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = DataToken.CREATOR.createFromParcel(reply);
                        } else {
                            result = null;
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().queryUsageData(numDays, forceQuery);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends numDays and the token, then reads the array and, when present, refreshes the
             * caller's token in place from the reply.
             */
            @Override
            public UsingTimeStats[] getPhoneUsingTimeStats(int numDays, DataToken token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(numDays);
                    if (token != null) {
                        data.writeInt(1);
                        // Flag 0 here, unlike the 1 used on the service side, because the token is
                        // an argument rather than a return value.
                        token.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(2, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // May be null when the service returned a null array.
                        UsingTimeStats[] result = reply.createTypedArray(UsingTimeStats.CREATOR);
                        // The service writes 1 only when it decoded a non-null token, which
                        // happens only when this side sent one, so token is non-null whenever this
                        // branch runs.
                        if (reply.readInt() != 0) {
                            token.readFromParcel(reply);
                        }
                        return result;
                    }
                    // The fallback receives the caller's token object directly and may change it
                    // itself.
                    return Stub.getDefaultImpl().getPhoneUsingTimeStats(numDays, token);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same steps as getPhoneUsingTimeStats under code 3, decoding NotificationTimesStats.
             */
            @Override
            public NotificationTimesStats[] getPhoneNotificationTimesStats(int numDays, DataToken token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(numDays);
                    if (token != null) {
                        data.writeInt(1);
                        token.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(3, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        NotificationTimesStats[] result = reply.createTypedArray(NotificationTimesStats.CREATOR);
                        if (reply.readInt() != 0) {
                            token.readFromParcel(reply);
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().getPhoneNotificationTimesStats(numDays, token);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same steps as getPhoneUsingTimeStats under code 4, decoding PickupTimesStats.
             */
            @Override
            public PickupTimesStats[] getPickupTimesStats(int numDays, DataToken token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(numDays);
                    if (token != null) {
                        data.writeInt(1);
                        token.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(4, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        PickupTimesStats[] result = reply.createTypedArray(PickupTimesStats.CREATOR);
                        if (reply.readInt() != 0) {
                            token.readFromParcel(reply);
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().getPickupTimesStats(numDays, token);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 5; array first, then the optional token refresh.
             */
            @Override
            public PackageUsingTimeStats[] getPackagesUsingTimeStats(int numDays, DataToken token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(numDays);
                    if (token != null) {
                        data.writeInt(1);
                        token.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(5, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        PackageUsingTimeStats[] result = reply.createTypedArray(PackageUsingTimeStats.CREATOR);
                        if (reply.readInt() != 0) {
                            token.readFromParcel(reply);
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().getPackagesUsingTimeStats(numDays, token);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 6; the token is refreshed from the reply after the array is decoded.
             */
            @Override
            public PackageNotificationTimesStats[] getPackagesNotificationTimesStats(int numDays, DataToken token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(numDays);
                    if (token != null) {
                        data.writeInt(1);
                        token.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(6, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        PackageNotificationTimesStats[] result = reply.createTypedArray(PackageNotificationTimesStats.CREATOR);
                        if (reply.readInt() != 0) {
                            token.readFromParcel(reply);
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().getPackagesNotificationTimesStats(numDays, token);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes numDays, then packageName, then the marked token, matching the read order of
             * case 7.
             */
            @Override
            public PackageNotificationTimesStats[] getPackageNotificationTimesStats(int numDays, String packageName, DataToken token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(numDays);
                    data.writeString(packageName);
                    if (token != null) {
                        data.writeInt(1);
                        token.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(7, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        PackageNotificationTimesStats[] result = reply.createTypedArray(PackageNotificationTimesStats.CREATOR);
                        if (reply.readInt() != 0) {
                            token.readFromParcel(reply);
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().getPackageNotificationTimesStats(numDays, packageName, token);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 8, with the same three-part argument order as code 7.
             */
            @Override
            public PackageUsingTimeStats[] getPackageUsingTimeStats(int numDays, String packageName, DataToken token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(numDays);
                    data.writeString(packageName);
                    if (token != null) {
                        data.writeInt(1);
                        token.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(8, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        PackageUsingTimeStats[] result = reply.createTypedArray(PackageUsingTimeStats.CREATOR);
                        if (reply.readInt() != 0) {
                            token.readFromParcel(reply);
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().getPackageUsingTimeStats(numDays, packageName, token);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 9; the token round-trip works as in the other statistics calls.
             */
            @Override
            public CategoryUsingTimeStats[] getCategoryUsingTimeStats(int numDays, DataToken token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(numDays);
                    if (token != null) {
                        data.writeInt(1);
                        token.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(9, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        CategoryUsingTimeStats[] result = reply.createTypedArray(CategoryUsingTimeStats.CREATOR);
                        if (reply.readInt() != 0) {
                            token.readFromParcel(reply);
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().getCategoryUsingTimeStats(numDays, token);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Only the cache flag is sent; the reply array can be null.
             */
            @Override
            public Category[] getCategories(boolean useCachedData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(useCachedData ? 1 : 0);
                    if (this.mRemote.transact(10, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.createTypedArray(Category.CREATOR);
                    }
                    return Stub.getDefaultImpl().getCategories(useCachedData);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes the flag before the id; the reply's presence marker decides between a
             * Category and null.
             */
            @Override
            public Category getCategory(boolean useCachedData, int id) throws RemoteException {
                Category result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(useCachedData ? 1 : 0);
                    data.writeInt(id);
                    if (this.mRemote.transact(11, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = Category.CREATOR.createFromParcel(reply);
                        } else {
                            result = null;
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().getCategory(useCachedData, id);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Void call; when the remote handles it only readException runs, and when transact
             * returns false with a fallback set, the fallback's init runs instead.
             */
            @Override
            public void init() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(12, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().init();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Parameters map by position to the interface: type is infoId, startMillis and
             * endMillis are startTime and endTime, isSchedule is startOrEnd and notify is update.
             */
            @Override
            public boolean setPackageLimitTime(int type, String packageName, long startMillis, long endMillis, boolean isSchedule, boolean notify) throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(type);
                    data.writeString(packageName);
                    data.writeLong(startMillis);
                    data.writeLong(endMillis);
                    data.writeInt(isSchedule ? 1 : 0);
                    data.writeInt(notify ? 1 : 0);
                    if (this.mRemote.transact(13, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // Any nonzero int becomes true; 0 becomes false.
                        int value = reply.readInt();
                        if (value != 0) {
                            result = true;
                        } else {
                            result = false;
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().setPackageLimitTime(type, packageName, startMillis, endMillis, isSchedule, notify);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes type first and categoryId second; on the interface and in case 14 these are
             * the first and second ints, so the service sees them in this order.
             */
            @Override
            public boolean setCategoryLimitTime(int type, int categoryId, long startMillis, long endMillis, boolean isSchedule, boolean notify) throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(type);
                    data.writeInt(categoryId);
                    data.writeLong(startMillis);
                    data.writeLong(endMillis);
                    data.writeInt(isSchedule ? 1 : 0);
                    data.writeInt(notify ? 1 : 0);
                    // Starts true and turns false only on a 0 reply; the fallback branch ignores
                    // it and takes the fallback's answer.
                    boolean success = true;
                    if (this.mRemote.transact(Stub.TRANSACTION_setCategoryLimitTime, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() == 0) {
                            success = false;
                        }
                        result = success;
                    } else {
                        result = Stub.getDefaultImpl().setCategoryLimitTime(type, categoryId, startMillis, endMillis, isSchedule, notify);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes the six values of setPackageLimitTime, then adminId and the final flag, which
             * the interface names isEnabled.
             */
            @Override
            public boolean setPackageLimitTimeWithAdmin(int type, String packageName, long startMillis, long endMillis, boolean isSchedule, boolean notify, long adminId, boolean useCachedData) throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(type);
                    data.writeString(packageName);
                    data.writeLong(startMillis);
                    data.writeLong(endMillis);
                    data.writeInt(isSchedule ? 1 : 0);
                    data.writeInt(notify ? 1 : 0);
                    data.writeLong(adminId);
                    data.writeInt(useCachedData ? 1 : 0);
                    boolean success = true;
                    if (this.mRemote.transact(15, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() == 0) {
                            success = false;
                        }
                        result = success;
                    } else {
                        result = Stub.getDefaultImpl().setPackageLimitTimeWithAdmin(type, packageName, startMillis, endMillis, isSchedule, notify, adminId, useCachedData);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 16; the same eight values as the package variant except the second is an int
             * category id.
             */
            @Override
            public boolean setCategoryLimitTimeWithAdmin(int type, int categoryId, long startMillis, long endMillis, boolean isSchedule, boolean notify, long adminId, boolean useCachedData) throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(type);
                    data.writeInt(categoryId);
                    data.writeLong(startMillis);
                    data.writeLong(endMillis);
                    data.writeInt(isSchedule ? 1 : 0);
                    data.writeInt(notify ? 1 : 0);
                    data.writeLong(adminId);
                    data.writeInt(useCachedData ? 1 : 0);
                    boolean success = true;
                    if (this.mRemote.transact(16, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() == 0) {
                            success = false;
                        }
                        result = success;
                    } else {
                        result = Stub.getDefaultImpl().setCategoryLimitTimeWithAdmin(type, categoryId, startMillis, endMillis, isSchedule, notify, adminId, useCachedData);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * One flag in, a PackageLimitInfo array out, null-safe through createTypedArray.
             */
            @Override
            public PackageLimitInfo[] getLimitedPackagesInfo(boolean useCachedData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(useCachedData ? 1 : 0);
                    if (this.mRemote.transact(Stub.TRANSACTION_getLimitedPackagesInfo, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.createTypedArray(PackageLimitInfo.CREATOR);
                    }
                    return Stub.getDefaultImpl().getLimitedPackagesInfo(useCachedData);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * One flag in, a CategoryLimitInfo array out.
             */
            @Override
            public CategoryLimitInfo[] getLimitedCategoriesInfo(boolean useCachedData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(useCachedData ? 1 : 0);
                    if (this.mRemote.transact(Stub.TRANSACTION_getLimitedCategoriesInfo, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.createTypedArray(CategoryLimitInfo.CREATOR);
                    }
                    return Stub.getDefaultImpl().getLimitedCategoriesInfo(useCachedData);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Flag first, then the package name; the presence marker decides null.
             */
            @Override
            public PackageLimitInfo getLimitedPackageInfo(boolean useCachedData, String packageName) throws RemoteException {
                PackageLimitInfo result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(useCachedData ? 1 : 0);
                    data.writeString(packageName);
                    if (this.mRemote.transact(Stub.TRANSACTION_getLimitedPackageInfo, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = PackageLimitInfo.CREATOR.createFromParcel(reply);
                        } else {
                            result = null;
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().getLimitedPackageInfo(useCachedData, packageName);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Flag first, then the int category id; a 0 marker yields null.
             */
            @Override
            public CategoryLimitInfo getLimitedCategoryInfo(boolean useCachedData, int categoryId) throws RemoteException {
                CategoryLimitInfo result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(useCachedData ? 1 : 0);
                    data.writeInt(categoryId);
                    if (this.mRemote.transact(Stub.TRANSACTION_getLimitedCategoryInfo, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = CategoryLimitInfo.CREATOR.createFromParcel(reply);
                        } else {
                            result = null;
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().getLimitedCategoryInfo(useCachedData, categoryId);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * result starts false and turns true on any nonzero reply int.
             */
            @Override
            public boolean isPackageLimitable(String pkg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(pkg);
                    boolean result = false;
                    if (this.mRemote.transact(Stub.TRANSACTION_isPackageLimitable, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().isPackageLimitable(pkg);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends one long and reads back only the exception header.
             */
            @Override
            public void setCurrentAdmin(long adminId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeLong(adminId);
                    if (this.mRemote.transact(Stub.TRANSACTION_setCurrentAdmin, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setCurrentAdmin(adminId);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Reads the admin id as a plain long; there is no marker, so 0 is the only neutral
             * value the fallback Default can give.
             */
            @Override
            public long getCurrentAdmin() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_getCurrentAdmin, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readLong();
                    }
                    return Stub.getDefaultImpl().getCurrentAdmin();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * String, long, flag in that order; the reply carries an optional PeriodLimitInfo.
             */
            @Override
            public PeriodLimitInfo initPackagePeriodLimitInfo(String packageName, long adminId, boolean useCachedData) throws RemoteException {
                PeriodLimitInfo result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeLong(adminId);
                    data.writeInt(useCachedData ? 1 : 0);
                    if (this.mRemote.transact(Stub.TRANSACTION_initPackagePeriodLimitInfo, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = PeriodLimitInfo.CREATOR.createFromParcel(reply);
                        } else {
                            result = null;
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().initPackagePeriodLimitInfo(packageName, adminId, useCachedData);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Long, long, flag; category id first, then adminId.
             */
            @Override
            public PeriodLimitInfo initCategoryPeriodLimitInfo(long categoryId, long adminId, boolean useCachedData) throws RemoteException {
                PeriodLimitInfo result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeLong(categoryId);
                    data.writeLong(adminId);
                    data.writeInt(useCachedData ? 1 : 0);
                    if (this.mRemote.transact(Stub.TRANSACTION_initCategoryPeriodLimitInfo, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = PeriodLimitInfo.CREATOR.createFromParcel(reply);
                        } else {
                            result = null;
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().initCategoryPeriodLimitInfo(categoryId, adminId, useCachedData);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Package name then adminId; a 0 marker in the reply gives null.
             */
            @Override
            public PeriodLimitInfo getPackagePeriodLimitInfo(String packageName, long adminId) throws RemoteException {
                PeriodLimitInfo result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeLong(adminId);
                    if (this.mRemote.transact(Stub.TRANSACTION_getPackagePeriodLimitInfo, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = PeriodLimitInfo.CREATOR.createFromParcel(reply);
                        } else {
                            result = null;
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().getPackagePeriodLimitInfo(packageName, adminId);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Category id then adminId, both as longs.
             */
            @Override
            public PeriodLimitInfo getCategoryPeriodLimitInfo(long categoryId, long adminId) throws RemoteException {
                PeriodLimitInfo result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeLong(categoryId);
                    data.writeLong(adminId);
                    if (this.mRemote.transact(Stub.TRANSACTION_getCategoryPeriodLimitInfo, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = PeriodLimitInfo.CREATOR.createFromParcel(reply);
                        } else {
                            result = null;
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().getCategoryPeriodLimitInfo(categoryId, adminId);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * adminId only; a typed array comes back.
             */
            @Override
            public PeriodLimitInfo[] getPackagesPeriodLimitInfo(long adminId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeLong(adminId);
                    if (this.mRemote.transact(Stub.TRANSACTION_getPackagesPeriodLimitInfo, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.createTypedArray(PeriodLimitInfo.CREATOR);
                    }
                    return Stub.getDefaultImpl().getPackagesPeriodLimitInfo(adminId);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * adminId only; a typed array of category period limits comes back.
             */
            @Override
            public PeriodLimitInfo[] getCategoriesPeriodLimitInfo(long adminId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeLong(adminId);
                    if (this.mRemote.transact(Stub.TRANSACTION_getCategoriesPeriodLimitInfo, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.createTypedArray(PeriodLimitInfo.CREATOR);
                    }
                    return Stub.getDefaultImpl().getCategoriesPeriodLimitInfo(adminId);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * String, then enabled and update as 1 or 0.
             */
            @Override
            public PeriodLimitInfo setPackagePeriodLimit(String packageName, boolean enabled, boolean update) throws RemoteException {
                PeriodLimitInfo result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(enabled ? 1 : 0);
                    data.writeInt(update ? 1 : 0);
                    if (this.mRemote.transact(Stub.TRANSACTION_setPackagePeriodLimit, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = PeriodLimitInfo.CREATOR.createFromParcel(reply);
                        } else {
                            result = null;
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().setPackagePeriodLimit(packageName, enabled, update);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Long category id, then the two flags.
             */
            @Override
            public PeriodLimitInfo setCategoryPeriodLimit(long categoryId, boolean enabled, boolean update) throws RemoteException {
                PeriodLimitInfo result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeLong(categoryId);
                    data.writeInt(enabled ? 1 : 0);
                    data.writeInt(update ? 1 : 0);
                    if (this.mRemote.transact(Stub.TRANSACTION_setCategoryPeriodLimit, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = PeriodLimitInfo.CREATOR.createFromParcel(reply);
                        } else {
                            result = null;
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().setCategoryPeriodLimit(categoryId, enabled, update);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * String, two flags, adminId, final flag; the five writes must keep this order for
             * case 32.
             */
            @Override
            public PeriodLimitInfo setPackagePeriodLimitWithAdmin(String packageName, boolean enabled, boolean update, long adminId, boolean useCachedData) throws RemoteException {
                PeriodLimitInfo result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(enabled ? 1 : 0);
                    data.writeInt(update ? 1 : 0);
                    data.writeLong(adminId);
                    data.writeInt(useCachedData ? 1 : 0);
                    if (this.mRemote.transact(Stub.TRANSACTION_setPackagePeriodLimitWithAdmin, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = PeriodLimitInfo.CREATOR.createFromParcel(reply);
                        } else {
                            result = null;
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().setPackagePeriodLimitWithAdmin(packageName, enabled, update, adminId, useCachedData);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Long, two flags, adminId, final flag, matching case 33.
             */
            @Override
            public PeriodLimitInfo setCategoryPeriodLimitWithAdmin(long categoryId, boolean enabled, boolean update, long adminId, boolean useCachedData) throws RemoteException {
                PeriodLimitInfo result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeLong(categoryId);
                    data.writeInt(enabled ? 1 : 0);
                    data.writeInt(update ? 1 : 0);
                    data.writeLong(adminId);
                    data.writeInt(useCachedData ? 1 : 0);
                    if (this.mRemote.transact(Stub.TRANSACTION_setCategoryPeriodLimitWithAdmin, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = PeriodLimitInfo.CREATOR.createFromParcel(reply);
                        } else {
                            result = null;
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().setCategoryPeriodLimitWithAdmin(categoryId, enabled, update, adminId, useCachedData);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * adminId only; the array can be null.
             */
            @Override
            public RawPeriodInfo[] getRawPeriod(long adminId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeLong(adminId);
                    if (this.mRemote.transact(Stub.TRANSACTION_getRawPeriod, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.createTypedArray(RawPeriodInfo.CREATOR);
                    }
                    return Stub.getDefaultImpl().getRawPeriod(adminId);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Package name, then adminId.
             */
            @Override
            public RawPeriodInfo[] getPackageRawPeriod(String packageName, long adminId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeLong(adminId);
                    if (this.mRemote.transact(Stub.TRANSACTION_getPackageRawPeriod, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.createTypedArray(RawPeriodInfo.CREATOR);
                    }
                    return Stub.getDefaultImpl().getPackageRawPeriod(packageName, adminId);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Category id, then adminId.
             */
            @Override
            public RawPeriodInfo[] getCategoryRawPeriod(long categoryId, long adminId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeLong(categoryId);
                    data.writeLong(adminId);
                    if (this.mRemote.transact(Stub.TRANSACTION_getCategoryRawPeriod, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.createTypedArray(RawPeriodInfo.CREATOR);
                    }
                    return Stub.getDefaultImpl().getCategoryRawPeriod(categoryId, adminId);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes the id, the marked RawPeriodInfo and adminId, then reads one long from the
             * reply.
             */
            @Override
            public long addPeriod(long periodId, RawPeriodInfo peroidInfo, long adminId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeLong(periodId);
                    // A null info sends a lone 0, which case 37 reads as null before it reads
                    // adminId, keeping the two longs aligned.
                    if (peroidInfo != null) {
                        data.writeInt(1);
                        peroidInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeLong(adminId);
                    if (this.mRemote.transact(Stub.TRANSACTION_addPeriod, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readLong();
                    }
                    return Stub.getDefaultImpl().addPeriod(periodId, peroidInfo, adminId);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Package name, marked RawPeriodInfo, adminId; one long back.
             */
            @Override
            public long addPackagePeriod(String packageName, RawPeriodInfo peroidInfo, long adminId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    if (peroidInfo != null) {
                        data.writeInt(1);
                        peroidInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeLong(adminId);
                    if (this.mRemote.transact(Stub.TRANSACTION_addPackagePeriod, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readLong();
                    }
                    return Stub.getDefaultImpl().addPackagePeriod(packageName, peroidInfo, adminId);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Category id, marked RawPeriodInfo, adminId; one long back.
             */
            @Override
            public long addCategoryPeriod(long categoryId, RawPeriodInfo peroidInfo, long adminId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeLong(categoryId);
                    if (peroidInfo != null) {
                        data.writeInt(1);
                        peroidInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeLong(adminId);
                    if (this.mRemote.transact(Stub.TRANSACTION_addCategoryPeriod, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readLong();
                    }
                    return Stub.getDefaultImpl().addCategoryPeriod(categoryId, peroidInfo, adminId);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes three longs in parameter order; the interface names the last two startTime
             * and endTime, so the value passed as days travels in the startTime slot.
             */
            @Override
            public long removePeriod(long periodId, long days, long adminId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeLong(periodId);
                    data.writeLong(days);
                    data.writeLong(adminId);
                    if (this.mRemote.transact(Stub.TRANSACTION_removePeriod, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readLong();
                    }
                    return Stub.getDefaultImpl().removePeriod(periodId, days, adminId);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Package name followed by two longs; one long back.
             */
            @Override
            public long removePackagePeriod(String packageName, long days, long adminId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeLong(days);
                    data.writeLong(adminId);
                    if (this.mRemote.transact(Stub.TRANSACTION_removePackagePeriod, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readLong();
                    }
                    return Stub.getDefaultImpl().removePackagePeriod(packageName, days, adminId);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Three longs, category id first; one long back.
             */
            @Override
            public long removeCategoryPeriod(long categoryId, long days, long adminId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeLong(categoryId);
                    data.writeLong(days);
                    data.writeLong(adminId);
                    if (this.mRemote.transact(Stub.TRANSACTION_removeCategoryPeriod, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readLong();
                    }
                    return Stub.getDefaultImpl().removeCategoryPeriod(categoryId, days, adminId);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same write order as addPeriod, sent under code 43.
             */
            @Override
            public long updatePeriod(long periodId, RawPeriodInfo peroidInfo, long adminId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeLong(periodId);
                    if (peroidInfo != null) {
                        data.writeInt(1);
                        peroidInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeLong(adminId);
                    if (this.mRemote.transact(Stub.TRANSACTION_updatePeriod, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readLong();
                    }
                    return Stub.getDefaultImpl().updatePeriod(periodId, peroidInfo, adminId);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same write order as addPackagePeriod, sent under code 44.
             */
            @Override
            public long updatePackagePeriod(String packageName, RawPeriodInfo peroidInfo, long adminId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    if (peroidInfo != null) {
                        data.writeInt(1);
                        peroidInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeLong(adminId);
                    if (this.mRemote.transact(Stub.TRANSACTION_updatePackagePeriod, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readLong();
                    }
                    return Stub.getDefaultImpl().updatePackagePeriod(packageName, peroidInfo, adminId);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same write order as addCategoryPeriod, sent under code 45.
             */
            @Override
            public long updateCategoryPeriod(long categoryId, RawPeriodInfo peroidInfo, long adminId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeLong(categoryId);
                    if (peroidInfo != null) {
                        data.writeInt(1);
                        peroidInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeLong(adminId);
                    if (this.mRemote.transact(Stub.TRANSACTION_updateCategoryPeriod, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readLong();
                    }
                    return Stub.getDefaultImpl().updateCategoryPeriod(categoryId, peroidInfo, adminId);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Implementation that does nothing: every object result is null, every boolean false, every
     * long 0 and the void calls return at once. It can be handed to Stub.setDefaultImpl so that
     * Proxy calls whose transact returns false still get an answer.
     */
    class Default implements IDigitalWellbeingInterface {
        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public DataToken queryUsageData(int numDays, boolean forceQuery) throws RemoteException {
            // A null token here looks to callers the same as the service sending the 0 marker.
            return null;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public UsingTimeStats[] getPhoneUsingTimeStats(int numDays, DataToken token) throws RemoteException {
            // Callers must already handle a null array, since a remote null array decodes to null
            // too.
            return null;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public NotificationTimesStats[] getPhoneNotificationTimesStats(int numDays, DataToken token) throws RemoteException {
            return null;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public PickupTimesStats[] getPickupTimesStats(int numDays, DataToken token) throws RemoteException {
            return null;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public PackageUsingTimeStats[] getPackagesUsingTimeStats(int numDays, DataToken token) throws RemoteException {
            return null;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public PackageNotificationTimesStats[] getPackagesNotificationTimesStats(int numDays, DataToken token) throws RemoteException {
            return null;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public PackageNotificationTimesStats[] getPackageNotificationTimesStats(int numDays, String packageName, DataToken token) throws RemoteException {
            return null;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public PackageUsingTimeStats[] getPackageUsingTimeStats(int numDays, String packageName, DataToken token) throws RemoteException {
            return null;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public CategoryUsingTimeStats[] getCategoryUsingTimeStats(int numDays, DataToken token) throws RemoteException {
            return null;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public Category[] getCategories(boolean useCachedData) throws RemoteException {
            return null;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public Category getCategory(boolean useCachedData, int id) throws RemoteException {
            return null;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public void init() throws RemoteException {
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public boolean setPackageLimitTime(int type, String packageName, long startMillis, long endMillis, boolean isSchedule, boolean notify) throws RemoteException {
            // false here is indistinguishable from a remote 0 reply.
            return false;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public boolean setCategoryLimitTime(int type, int categoryId, long startMillis, long endMillis, boolean isSchedule, boolean notify) throws RemoteException {
            return false;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public boolean setPackageLimitTimeWithAdmin(int type, String packageName, long startMillis, long endMillis, boolean isSchedule, boolean notify, long adminId, boolean isEnabled) throws RemoteException {
            return false;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public boolean setCategoryLimitTimeWithAdmin(int type, int categoryId, long startMillis, long endMillis, boolean isSchedule, boolean notify, long adminId, boolean isEnabled) throws RemoteException {
            return false;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public PackageLimitInfo[] getLimitedPackagesInfo(boolean forceQuery) throws RemoteException {
            return null;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public CategoryLimitInfo[] getLimitedCategoriesInfo(boolean forceQuery) throws RemoteException {
            return null;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public PackageLimitInfo getLimitedPackageInfo(boolean forceQuery, String packageName) throws RemoteException {
            return null;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public CategoryLimitInfo getLimitedCategoryInfo(boolean forceQuery, int id) throws RemoteException {
            return null;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public boolean isPackageLimitable(String pkg) throws RemoteException {
            // Every package is reported as not limitable through this fallback.
            return false;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public void setCurrentAdmin(long adminId) throws RemoteException {
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public long getCurrentAdmin() throws RemoteException {
            // 0 is the value any fallback admin query yields.
            return 0;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public PeriodLimitInfo initPackagePeriodLimitInfo(String packageName, long adminId, boolean isEnabled) throws RemoteException {
            return null;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public PeriodLimitInfo initCategoryPeriodLimitInfo(long categoryId, long adminId, boolean isEnabled) throws RemoteException {
            return null;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public PeriodLimitInfo getPackagePeriodLimitInfo(String packageName, long adminId) throws RemoteException {
            return null;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public PeriodLimitInfo getCategoryPeriodLimitInfo(long categoryId, long adminId) throws RemoteException {
            return null;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public PeriodLimitInfo[] getPackagesPeriodLimitInfo(long adminId) throws RemoteException {
            return null;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public PeriodLimitInfo[] getCategoriesPeriodLimitInfo(long adminId) throws RemoteException {
            return null;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public PeriodLimitInfo setPackagePeriodLimit(String packageName, boolean isEnabled, boolean isReset) throws RemoteException {
            return null;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public PeriodLimitInfo setCategoryPeriodLimit(long categoryId, boolean isEnabled, boolean isReset) throws RemoteException {
            return null;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public PeriodLimitInfo setPackagePeriodLimitWithAdmin(String packageName, boolean isEnabled, boolean isReset, long adminId, boolean useCachedData) throws RemoteException {
            return null;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public PeriodLimitInfo setCategoryPeriodLimitWithAdmin(long categoryId, boolean isEnabled, boolean isReset, long adminId, boolean useCachedData) throws RemoteException {
            return null;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public RawPeriodInfo[] getRawPeriod(long adminId) throws RemoteException {
            return null;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public RawPeriodInfo[] getPackageRawPeriod(String packageName, long adminId) throws RemoteException {
            return null;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public RawPeriodInfo[] getCategoryRawPeriod(long categoryId, long adminId) throws RemoteException {
            return null;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public long addPeriod(long periodId, RawPeriodInfo periodInfo, long adminId) throws RemoteException {
            // 0 is also what callers read when the service writes 0, so a Default answer cannot be
            // told apart from that by value.
            return 0;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public long addPackagePeriod(String packageName, RawPeriodInfo periodInfo, long adminId) throws RemoteException {
            return 0;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public long addCategoryPeriod(long categoryId, RawPeriodInfo periodInfo, long adminId) throws RemoteException {
            return 0;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public long removePeriod(long periodId, long startMillis, long endMillis) throws RemoteException {
            // The two longs are named startMillis and endMillis here, while Proxy names them days
            // and adminId.
            return 0;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public long removePackagePeriod(String packageName, long startMillis, long endMillis) throws RemoteException {
            return 0;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public long removeCategoryPeriod(long categoryId, long startMillis, long endMillis) throws RemoteException {
            return 0;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public long updatePeriod(long periodId, RawPeriodInfo periodInfo, long adminId) throws RemoteException {
            return 0;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public long updatePackagePeriod(String packageName, RawPeriodInfo periodInfo, long adminId) throws RemoteException {
            return 0;
        }

        @Override // com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface
        public long updateCategoryPeriod(long categoryId, RawPeriodInfo periodInfo, long adminId) throws RemoteException {
            return 0;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            // No Binder stands behind this object, so asBinder returns null.
            return null;
        }
    }
}
