package com.meizu.familyguard.ui.common;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.o0;
import androidx.lifecycle.p0;
import androidx.lifecycle.q0;

import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.ViewModelExtras;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Builds ViewModels through a public (Application, RelationUser) constructor, so each one receives
 * the relation.
 */
public class RelationViewModelFactory implements p0.b {

    private final RelationUser relationUser;

    public RelationViewModelFactory(RelationUser relationUser) {
        this.relationUser = relationUser;
    }

    @NonNull
    @Override
    public <T extends o0> T a(@NonNull Class<T> cls) {
        try {
            // A missing constructor, or any exception it throws, surfaces as
            // IllegalArgumentException.
            Constructor<T> constructor = cls.getConstructor(Application.class, RelationUser.class);
            return constructor.newInstance(AppContextHolder.getContext(), relationUser);
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            throw new IllegalArgumentException("Cannot create an instance of " + cls);
        }
    }

    @Override
    public o0 b(Class cls, ViewModelExtras extras) {
        return q0.b(this, cls, extras);
    }
}
