package com.taldevio.lib;

import androidx.work.impl.WorkManagerImpl;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric starts this (DRApp's name with "Test" before it) in place of DRApp in every test: it is
 * DRApp, and after each test it forgets WorkManager, which DRApp initialises once per process on a
 * device but here once per test.
 */
public class TestDRApp extends DRApp implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
    }
}
