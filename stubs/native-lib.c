/*
 * Stand-in for the app's native-lib, whose source is not in this repository.
 * The real library computes the game's key; this one computes none and
 * answers every token with an empty string, a refusal.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_ralrevan_flybox_GameActivity_stringFromJNI(JNIEnv *env, jobject thiz, jstring pwd) {
    return (*env)->NewStringUTF(env, "");
}
