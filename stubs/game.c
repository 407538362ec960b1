/* Stand-in for the game's native library "game": reports each completed payment. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_mobi_zendanix_newrun_Newrun_paymentCompleted(JNIEnv *env, jclass cls, jint payID)
{
	fprintf(stderr, "paymentCompleted(%d)\n", payID);
}
