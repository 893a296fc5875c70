/*
 * Creates an AbsDownloadCore for a class. PreDownloadCoreImpl yields its shared singleton, and any
 * other class gets a new instance from its no-argument constructor via jOOR. A null class or a
 * failed creation returns null.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.toolkit.util.LogUtil;
import org.joor.Reflect;

public abstract class DownloadCoreFactory {

    public static AbsDownloadCore createDownloadCore(Class clazz) {

        if(clazz == null) {
            return null;
        }

        try {

            // DownloadCore singleton instance.
            if (PreDownloadCoreImpl.class.equals(clazz)) {
                return (AbsDownloadCore) clazz.cast(PreDownloadCoreImpl.getInstance());
            }

            // DownloadCore multiple instance.
            return (AbsDownloadCore) Reflect.onClass(clazz).create().get();

        } catch (Exception e) {
            LogUtil.error("[createAbsDownloadCore]: fail to create DownloadCore: ", e);
            return null;
        }
    }
}
