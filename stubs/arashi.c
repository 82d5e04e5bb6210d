/* Stand-in for libarashi, Arashi's C++ particle engine and GL renderer, which is not in this repository.
 * It draws nothing and makes no GL call. It keeps what the app hands it and notes each call in one line
 * with its arguments, on stderr and, as the engine logs on a device, in android.util.Log (tag "libarashi"). */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define MAX_POINTERS 15

static struct {
	int exists, particleSize, numParticles, tailSize, lines, colorMethod, fullVersion;
	float speed, blur;
	int down[MAX_POINTERS];
	float x[MAX_POINTERS], y[MAX_POINTERS];
} game;

static void note(JNIEnv *env, const char *format, ...)
{
	char line[1024];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);
	fprintf(stderr, "libarashi: %s\n", line);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "libarashi"), (*env)->NewStringUTF(env, line));
}

#define ACTIVITY(type, name) JNIEXPORT type JNICALL Java_com_sollevo_ArashiActivity_##name
#define VIEW(name) JNIEXPORT void JNICALL Java_com_sollevo_ArashiGLSurfaceView_##name
#define RENDERER(name) JNIEXPORT void JNICALL Java_com_sollevo_ArashiRenderer_##name
#define SETTER(name, type, field, format) \
	ACTIVITY(void, name)(JNIEnv *env, jobject self, type value) { game.field = value; note(env, #name " " format, value); }

ACTIVITY(void, NativeOnCreate)(JNIEnv *env, jobject self) { game.exists = 1; note(env, "NativeOnCreate"); }
ACTIVITY(jboolean, NativeDoesGameExist)(JNIEnv *env, jobject self)
{
	note(env, "NativeDoesGameExist -> %d", game.exists);
	return game.exists ? JNI_TRUE : JNI_FALSE;
}
ACTIVITY(void, NativeCleanUp)(JNIEnv *env, jobject self) { game.exists = 0; note(env, "NativeCleanUp"); }
/* The stand-in never has an in-scene menu open, so the back key is always the app's. */
ACTIVITY(jboolean, NativeOnBackKey)(JNIEnv *env, jobject self) { note(env, "NativeOnBackKey -> 1"); return JNI_TRUE; }
SETTER(NativeSetParticleSize, jint, particleSize, "%d")
SETTER(NativeSetNumParticles, jint, numParticles, "%d")
SETTER(NativeSetTailSize, jint, tailSize, "%d")
SETTER(NativeSetLines, jint, lines, "%d")
SETTER(NativeSetColorMethod, jint, colorMethod, "%d")
SETTER(NativeSetIsFullVersion, jboolean, fullVersion, "%d")
SETTER(NativeSetSpeed, jfloat, speed, "%g")
SETTER(NativeSetBlur, jfloat, blur, "%g")

VIEW(NativeSurfaceViewCreated)(JNIEnv *env, jobject self) { note(env, "NativeSurfaceViewCreated"); }
VIEW(NativeDestroyGL)(JNIEnv *env, jobject self) { note(env, "NativeDestroyGL"); }
VIEW(NativeTouchEvent)(JNIEnv *env, jobject self, jint id, jfloat x, jfloat y)
{
	if (id >= 0 && id < MAX_POINTERS) {
		game.x[id] = x;
		game.y[id] = y;
	}
	note(env, "NativeTouchEvent %d %g %g", id, x, y);
}
VIEW(NativeTouchScreen)(JNIEnv *env, jobject self, jint id, jint state)
{
	if (id >= 0 && id < MAX_POINTERS)
		game.down[id] = state;
	note(env, "NativeTouchScreen %d %d", id, state);
}
VIEW(NativeClearTouches)(JNIEnv *env, jobject self)
{
	for (int i = 0; i < MAX_POINTERS; i++)
		game.down[i] = 0;
	note(env, "NativeClearTouches");
}
VIEW(NativeOnSingleTap)(JNIEnv *env, jobject self) { note(env, "NativeOnSingleTap"); }
VIEW(NativeOnDoubleTap)(JNIEnv *env, jobject self) { note(env, "NativeOnDoubleTap"); }

RENDERER(NativeInitGL)(JNIEnv *env, jobject self) { note(env, "NativeInitGL"); }
RENDERER(NativeResize)(JNIEnv *env, jobject self, jint width, jint height) { note(env, "NativeResize %d %d", width, height); }
RENDERER(NativeRender)(JNIEnv *env, jobject self) { note(env, "NativeRender"); }
RENDERER(NativeLogWarning)(JNIEnv *env, jobject self, jstring message)
{
	const char *text = (*env)->GetStringUTFChars(env, message, NULL);
	note(env, "NativeLogWarning %s", text);
	(*env)->ReleaseStringUTFChars(env, message, text);
}
