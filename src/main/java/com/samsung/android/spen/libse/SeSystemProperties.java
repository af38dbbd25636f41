/*
 * Reads a system property through SemSystemProperties and passes failures on as thrown.
 */
package com.samsung.android.spen.libse;

import android.os.SemSystemProperties;

import com.samsung.android.spen.libinterface.SystemPropertiesInterface;

public class SeSystemProperties implements SystemPropertiesInterface {
    public String get(String key) throws Exception{
        try{
            return SemSystemProperties.get(key);
        } catch (IllegalArgumentException e){
            throw e;
        }catch (Error | Exception e){
            throw e;
        }
    }

}
