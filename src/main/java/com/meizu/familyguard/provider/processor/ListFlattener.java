/*
 * Identity function that lets flatMapIterable treat the raw List returned by the phone lookup as
 * an iterable of PhoneInfoEntity; elements are cast only when they are used.
 */
package com.meizu.familyguard.provider.processor;

import com.meizu.familyguard.net.entity.PhoneInfoEntity;
import io.reactivex.functions.Function;

import java.util.List;

/**
 * 将列表原样返回，供逐项展开
 */
public final class ListFlattener implements Function<List, List<PhoneInfoEntity>> {
    public static final ListFlattener INSTANCE = new ListFlattener();

    private ListFlattener() {
    }

    @Override
    public final List<PhoneInfoEntity> apply(List list) throws Exception {
        return list;
    }
}
