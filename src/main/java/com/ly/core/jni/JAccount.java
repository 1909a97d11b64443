/*
 * Native methods, with no Java body, to query and set user agreement.
 */
package com.ly.core.jni;

public class JAccount {
    public static native boolean nativeApiIsAgreeUserAgreement();

    public static native void nativeApiSetUserAgreement(boolean isAgree);
}
