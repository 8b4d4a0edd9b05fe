package com.meizu.familyguard.ui.limit;

import android.os.RemoteException;

/**
 * Package limit store that can also load one category by id.
 */
public interface CategoryLimitRemote extends PackageLimitStore {

    /**
     * 加载分类信息
     *
     * @param category 分类 id
     */
    void loadCategory(int category) throws RemoteException;
}
