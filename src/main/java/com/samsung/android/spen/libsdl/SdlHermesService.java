/*
 * Implements HermesServiceInterface by reaching a service manager class through reflection, so
 * this code has no compile-time dependency on that class. The class is resolved by name on the
 * first show or dismiss call and cached in mClass, which both methods share. Each call then builds
 * a new manager from the stored Context and invokes its showHermes or dismissHermes method. Any
 * lookup, construction or invocation failure propagates to the caller.
 */
package com.samsung.android.spen.libsdl;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.samsung.android.spen.libinterface.HermesServiceInterface;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class SdlHermesService implements HermesServiceInterface {
    private Context     mContext;
    /**
     * Null until the first show or dismiss call resolves it; later calls reuse the cached class.
     */
    private Class<?>    mClass          = null;
    public SdlHermesService(Context context) {
        mContext = context;
    }
    public void showHermes(String word, Rect bounds) throws Exception {
        try {
            if (mClass == null) {
                // Throws ClassNotFoundException when the class is absent, before any construction
                // is attempted.
                mClass = Class.forName("com.samsung.android.hermes.HermesServiceManager");
            }
        } catch (ClassNotFoundException e) {
            throw e;
        }
        Class<?>[] paramTypes = {Context.class};
        Method m;
        try {
            // getConstructor finds only a public constructor taking exactly one Context.
            Constructor<?> c = mClass.getConstructor(paramTypes);
            c.setAccessible(true);
            // A fresh manager is created on every call, so no instance is kept between a show and
            // a later dismiss.
            Object obj = c.newInstance(mContext);
            Class<?>[] paramTypesShow = {String.class, Rect.class, int.class};
            m = mClass.getMethod("showHermes", paramTypesShow);
            // Supplies the word, the bounds and a fixed int 1 to match the (String, Rect, int)
            // signature looked up above.
            Object[] parameters = {word, bounds, 1};
            // Exceptions thrown inside the service arrive wrapped in InvocationTargetException.
            m.invoke(obj, parameters);
            // Reached only when the invocation returned without throwing.
            Log.d("HVT", "SDL-HermesManager.showHermes url = " + word);
        }  catch (java.lang.IllegalStateException e) {
            throw e;
        } catch (java.lang.NoClassDefFoundError e) {
            throw e;
        } catch (java.lang.IllegalAccessException e) {
            throw e;
        } catch (java.lang.IllegalArgumentException e) {
            throw e;
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e;
        } catch (java.lang.NoSuchMethodException e) {
            throw e;
        } catch (java.lang.InstantiationException e) {
            throw e;
        }
    }
    public void dismissHermes() throws Exception {
        if (mClass == null) {
            try {
                mClass = Class.forName("com.samsung.android.hermes.HermesServiceManager");
            } catch (ClassNotFoundException e) {
                throw e;
            }
        }
        Class<?>[] paramTypesDis = {Context.class};

        try {
            Constructor<?> c = mClass.getConstructor(paramTypesDis);
            c.setAccessible(true);
            Object obj = c.newInstance(mContext);
            // Looks up the no-argument form; NoSuchMethodException results if only other overloads
            // exist.
            Method mDismiss = mClass.getMethod("dismissHermes");
            mDismiss.invoke(obj);
        } catch (java.lang.IllegalStateException e) {
            throw e;
        } catch (java.lang.NoClassDefFoundError e) {
            throw e;
        } catch (java.lang.IllegalAccessException e) {
            throw e;
        } catch (java.lang.IllegalArgumentException e) {
            throw e;
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e;
        } catch (java.lang.NoSuchMethodException e) {
            throw e;
        } catch (InstantiationException e) {
            throw e;
        }
    }
}
