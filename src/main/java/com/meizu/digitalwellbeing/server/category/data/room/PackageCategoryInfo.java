/*
 * Holds one package name and its category id, with getters and setters and a log-friendly text
 * form.
 */
package com.meizu.digitalwellbeing.server.category.data.room;

/**
 * Cached category of one installed package (table PackageCategoryInfo, keyed by packageName).
 */
public class PackageCategoryInfo {
    private String packageName;
    private int categoryId;

    /**
     * The empty constructor lets a mapper create the object first and fill it through the setters.
     */
    public PackageCategoryInfo() {
    }

    public PackageCategoryInfo(String packageName, int categoryId) {
        this.packageName = packageName;
        this.categoryId = categoryId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public String toString() {
        // The quotes around packageName keep an empty or null name visible in log output.
        return "PackageCategoryInfo{packageName='" + packageName + "', categoryId=" + categoryId + '}';
    }
}
