/*
 * Stand-in for the native SQL Server log-reading library MSSQLNative: the three JNI entry points of
 * MSSqlJNIImplementation, each handing its arguments to the static method of the same name in
 * stubs.mssqlnative.LogReader and returning what it returns. A Java exception propagates as it is.
 */
#include <jni.h>

static jclass reader(JNIEnv *env)
{
	return (*env)->FindClass(env, "stubs/mssqlnative/LogReader");
}

JNIEXPORT void JNICALL Java_com_alrivo_source_mssqlreader_translogsupport_MSSqlJNIImplementation_init(JNIEnv *env,
		jobject self, jobjectArray keys, jobjectArray values)
{
	jclass cls = reader(env);
	if (cls != NULL)
		(*env)->CallStaticVoidMethod(env, cls,
				(*env)->GetStaticMethodID(env, cls, "init", "([Ljava/lang/String;[Ljava/lang/String;)V"), keys, values);
}

JNIEXPORT jbyteArray JNICALL Java_com_alrivo_source_mssqlreader_translogsupport_MSSqlJNIImplementation_getNextRecords(
		JNIEnv *env, jobject self, jstring session)
{
	jclass cls = reader(env);
	if (cls == NULL)
		return NULL;
	return (jbyteArray) (*env)->CallStaticObjectMethod(env, cls,
			(*env)->GetStaticMethodID(env, cls, "getNextRecords", "(Ljava/lang/String;)[B"), session);
}

JNIEXPORT void JNICALL Java_com_alrivo_source_mssqlreader_translogsupport_MSSqlJNIImplementation_close(JNIEnv *env,
		jobject self, jstring session)
{
	jclass cls = reader(env);
	if (cls != NULL)
		(*env)->CallStaticVoidMethod(env, cls,
				(*env)->GetStaticMethodID(env, cls, "close", "(Ljava/lang/String;)V"), session);
}
