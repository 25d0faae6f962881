package com.google.android.gms.common.util;

import android.crypto.hpke.Message;
import android.os.Binder;

import dalvik.system.DelegateLastClassLoader;

import kotlinx.coroutines.internal.ClassValueCtorCache$cache$1;

public final /* synthetic */ class zzc$$ExternalSyntheticApiModelOutline0 {
    /**
     * Empty body, so calling it has no effect.
     */
    public static void m() {
    }

    /**
     * Both arrays go to the constructor in the order received.
     */
    public static Message m(byte[] bArr, byte[] bArr2) {
        return new Message(bArr, bArr2);
    }

    public static Binder m(String str) {
        return new Binder(str);
    }

    public static DelegateLastClassLoader m(String str, ClassLoader classLoader) {
        return new DelegateLastClassLoader(str, classLoader);
    }

    /**
     * Returns the cached value as a plain Object, so callers must cast it.
     */
    public static Object m(ClassValueCtorCache$cache$1 classValueCtorCache$cache$1, Class cls) {
        return classValueCtorCache$cache$1.get(cls);
    }
}
