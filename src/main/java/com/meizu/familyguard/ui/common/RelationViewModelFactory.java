/*
 * ViewModelProvider factory that builds view models through a public (Application, RelationUser)
 * constructor found by reflection, passing in the RelationUser it was given, as RelationViewModel
 * expects.
 */
package com.meizu.familyguard.ui.common;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.flyme.policy.sdk.AppContextHolder;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class RelationViewModelFactory implements ViewModelProvider.Factory {

    private final RelationUser relationUser;

    public RelationViewModelFactory(RelationUser relationUser) {
        this.relationUser = relationUser;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> cls) {
        try {
            // getConstructor only finds a public constructor with exactly these two parameter
            // types.
            Constructor<T> constructor = cls.getConstructor(Application.class, RelationUser.class);
            // The context from AppContextHolder must be an Application instance; otherwise
            // newInstance throws an IllegalArgumentException that the catch below does not list.
            return constructor.newInstance(AppContextHolder.getContext(), relationUser);
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            // Each listed reflection failure, including an exception thrown inside the
            // constructor, reaches the caller as this IllegalArgumentException.
            throw new IllegalArgumentException("Cannot create an instance of " + cls);
        }
    }
}
