/*
 * Stand-in for the native library lib-encrypt that encrypt/AESUtils loads (not available): its two
 * functions hand AESUtils the AES key and IV. Both come from settings, the system properties
 * fg.aes.key (16, 24 or 32 bytes) and fg.aes.iv (16 bytes); an unset setting throws
 * IllegalStateException. Built by the pom with gcc into target/native/liblib-encrypt.so.
 */
#include <jni.h>
#include <stddef.h>

static jbyteArray setting(JNIEnv *env, const char *name) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty,
            (*env)->NewStringUTF(env, name));
    if (value == NULL) {
        jclass error = (*env)->FindClass(env, "java/lang/IllegalStateException");
        (*env)->ThrowNew(env, error, name);
        return NULL;
    }
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID getBytes = (*env)->GetMethodID(env, string, "getBytes", "(Ljava/lang/String;)[B");
    return (jbyteArray) (*env)->CallObjectMethod(env, value, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
}

JNIEXPORT jobject JNICALL
Java_com_meizu_familyguard_encrypt_AESUtils_getSecretKeySpec(JNIEnv *env, jclass cls, jobject context) {
    jbyteArray key = setting(env, "fg.aes.key");
    if (key == NULL) {
        return NULL;
    }
    jclass spec = (*env)->FindClass(env, "javax/crypto/spec/SecretKeySpec");
    jmethodID init = (*env)->GetMethodID(env, spec, "<init>", "([BLjava/lang/String;)V");
    return (*env)->NewObject(env, spec, init, key, (*env)->NewStringUTF(env, "AES"));
}

JNIEXPORT jobject JNICALL
Java_com_meizu_familyguard_encrypt_AESUtils_getIvParameterSpec(JNIEnv *env, jclass cls, jobject context) {
    jbyteArray iv = setting(env, "fg.aes.iv");
    if (iv == NULL) {
        return NULL;
    }
    jclass spec = (*env)->FindClass(env, "javax/crypto/spec/IvParameterSpec");
    jmethodID init = (*env)->GetMethodID(env, spec, "<init>", "([B)V");
    return (*env)->NewObject(env, spec, init, iv);
}
