package com.meizu.familyguard.provider.processor;

import io.reactivex.functions.Function;

import java.util.List;

/**
 * 将列表原样返回，供逐项展开
 */
public final class ListFlattener implements Function {
    public static final ListFlattener INSTANCE = new ListFlattener();

    private ListFlattener() {
    }

    @Override
    public final Object apply(Object obj) throws Exception {
        List list = (List) obj;
        return list;
    }
}
