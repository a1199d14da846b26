/*
 * The app's native-lib: the key parts that EasyGPS's request cipher is built from
 * (HomeActivity2.buildAuthKey joins them) and the cipher's IV seed (EasyGPS.stringRandom).
 * The values are this build's own.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_multiplatform_helper_EasyGPS_stringRandom(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "q7Vd2LmX9aKc4TzR");
}

JNIEXPORT jstring JNICALL
Java_com_multiplatform_cheshmak_HomeActivity2_CountryCodeISO(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "Hq4w");
}

JNIEXPORT jstring JNICALL
Java_com_multiplatform_cheshmak_HomeActivity2_Ethnic(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "zP8e");
}

JNIEXPORT jstring JNICALL
Java_com_multiplatform_cheshmak_RegisterActivity_IsInAsia(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "Ny3k");
}

JNIEXPORT jstring JNICALL
Java_com_multiplatform_cheshmak_ProfileActivity_RegionLink(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "b6Tf");
}

JNIEXPORT jstring JNICALL
Java_com_multiplatform_cheshmak_UserInfoActivity_CountryLink(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "Ws1j");
}
