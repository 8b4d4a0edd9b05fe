/*
 * Represents a typed, numbered group of package names with an update time, and carries it across
 * processes as a Parcelable. The package list holds each name once because additions go through a
 * contains check. getPackages hands out a copy, so callers cannot change the list behind the
 * object. Writing and reading the parcel follow the same order: type, id, update time, then the
 * name list.
 */
package com.meizu.digitalwellbeing.server.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.meizu.digitalwellbeing.utils.DateTimeUtils;
import com.meizu.flyme.policy.sdk.AppContextHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Category implements Parcelable {

    private int mType;
    private int mId;
    private long mUpdateTime;

    /**
     * Initialized at declaration, which runs before any constructor body, so the parcel
     * constructor can fill this existing list with readStringList.
     */
    private ArrayList<String> mPackages = new ArrayList<>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeInt(mId);
        dest.writeLong(mUpdateTime);
        dest.writeStringList(mPackages);
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them; changing one side without the
     * other misreads every value that follows.
     */
    protected Category(Parcel in) {
        setType(in.readInt());
        mId = in.readInt();
        mUpdateTime = in.readLong();
        in.readStringList(mPackages);
    }

    public Category(int type, int id, long updateTime) {
        super();
        mType = type;
        mId = id;
        mUpdateTime = updateTime;
    }


    /**
     * Adding the same name twice leaves one entry; the contains check scans the list, so each add
     * costs time in proportion to the list's length.
     */
    public void addPackage(String packageName) {
        if (!mPackages.contains(packageName)) {
            mPackages.add(packageName);
        }
    }

    public void addPackages(Collection<String> packages) {
        for (String packageName : packages) {
            addPackage(packageName);
        }
    }

    public void clearPackages() {
        mPackages.clear();
    }


    public int getType() {
        return mType;
    }

    public int getId() {
        return mId;
    }

    public List<String> getPackages() {
        return new ArrayList<>(mPackages);
    }

    /**
     * Removes one matching entry; a name not in the list leaves it unchanged.
     */
    public void removePackage(String packageName) {
        mPackages.remove(packageName);
    }

    /**
     * Calls getString on mId through the held context, so that lookup must succeed for this to
     * return; mType is left out of the text and the update time is formatted rather than printed
     * raw.
     */
    @Override
    public String toString() {
        // mId is a string resource id
        return "Category{" +
                "mId=" + AppContextHolder.getContext().getString(mId) +
                ", mUpdateTime=" + DateTimeUtils.formatFullDateTime(mUpdateTime) +
                ", mPackages=" + mPackages +
                '}';
    }

    public void removePackages(Collection<String> packages) {
        mPackages.removeAll(packages);
    }

    public void setType(int type) {
        mType = type;
    }

    public void setUpdateTime(long updateTime) {
        mUpdateTime = updateTime;
    }

}
