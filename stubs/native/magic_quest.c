/*
 * Stand-in for the native game engine libmagic_quest, which is not rebuilt here. Each native
 * method that the app declares only logs its name and arguments through android.util.Log (tag
 * "magic_quest"), so a run shows what reached the engine; openMenu returns 0.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void engine_log(JNIEnv *env, const char *format, ...)
{
	char message[1024];
	va_list args;
	va_start(args, format);
	vsnprintf(message, sizeof message, format, args);
	va_end(args);

	jclass log = (*env)->FindClass(env, "android/util/Log");
	if (log == NULL) {
		return;
	}
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i",
			"(Ljava/lang/String;Ljava/lang/String;)I");
	if (info != NULL) {
		jstring tag = (*env)->NewStringUTF(env, "magic_quest");
		jstring text = (*env)->NewStringUTF(env, message);
		(*env)->CallStaticIntMethod(env, log, info, tag, text);
		(*env)->DeleteLocalRef(env, tag);
		(*env)->DeleteLocalRef(env, text);
	}
	(*env)->DeleteLocalRef(env, log);
}

#define ACTIVITY(name) Java_net_priletec_dotquesteng_DotQuestEngActivity_##name

JNIEXPORT void JNICALL ACTIVITY(autoSave)(JNIEnv *env, jobject self)
{
	engine_log(env, "autoSave");
}

JNIEXPORT void JNICALL ACTIVITY(dataInit)(JNIEnv *env, jobject self, jstring dataPath)
{
	const char *path = (*env)->GetStringUTFChars(env, dataPath, NULL);
	engine_log(env, "dataInit %s", path);
	(*env)->ReleaseStringUTFChars(env, dataPath, path);
}

JNIEXPORT void JNICALL ACTIVITY(gameInit)(JNIEnv *env, jobject self, jint width, jint height)
{
	engine_log(env, "gameInit %d %d", width, height);
}

JNIEXPORT void JNICALL ACTIVITY(gameUpdate)(JNIEnv *env, jobject self)
{
	engine_log(env, "gameUpdate");
}

JNIEXPORT jint JNICALL ACTIVITY(openMenu)(JNIEnv *env, jobject self)
{
	engine_log(env, "openMenu");
	return 0;
}

JNIEXPORT void JNICALL ACTIVITY(setGamePadEvent)(JNIEnv *env, jobject self, jint button, jint state)
{
	engine_log(env, "setGamePadEvent %d %d", button, state);
}

JNIEXPORT void JNICALL ACTIVITY(updateScreenSize)(JNIEnv *env, jobject self, jint width, jint height)
{
	engine_log(env, "updateScreenSize %d %d", width, height);
}

JNIEXPORT void JNICALL ACTIVITY(onMouseDown)(JNIEnv *env, jobject self, jint x, jint y)
{
	engine_log(env, "onMouseDown %d %d", x, y);
}

JNIEXPORT void JNICALL ACTIVITY(onMouseUp)(JNIEnv *env, jobject self, jint x, jint y)
{
	engine_log(env, "onMouseUp %d %d", x, y);
}

JNIEXPORT void JNICALL ACTIVITY(onMouseMove)(JNIEnv *env, jobject self, jint x, jint y)
{
	engine_log(env, "onMouseMove %d %d", x, y);
}

JNIEXPORT void JNICALL ACTIVITY(onMouseLongDown)(JNIEnv *env, jobject self, jint x, jint y)
{
	engine_log(env, "onMouseLongDown %d %d", x, y);
}

JNIEXPORT void JNICALL Java_net_priletec_sound_SoundPalette_nativeRegisterCallbacks(JNIEnv *env,
		jobject self)
{
	engine_log(env, "nativeRegisterCallbacks");
}
