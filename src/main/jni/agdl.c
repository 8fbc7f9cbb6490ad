/* JNI side of com.miberen.mapapp.AGDL (library agdl): environment, raster info and one-shot warp. */
#include "agdl_common.h"

#include <stdlib.h>

JNIEXPORT jint JNI_OnLoad(JavaVM *vm, void *reserved) {
    GDALAllRegister();
    return JNI_VERSION_1_6;
}

JNIEXPORT jint JNICALL Java_com_miberen_mapapp_AGDL_nativeWarp(JNIEnv *env, jobject self, jstring inFile,
        jstring outFile, jdouble minX, jdouble minY, jdouble maxX, jdouble maxY, jint tileSize, jstring sourceSRS) {
    char *in = agdl_jstr(env, inFile), *out = agdl_jstr(env, outFile), *srs = agdl_jstr(env, sourceSRS);
    AgdlSource *s = agdl_open(in, srs, tileSize);
    int result = s ? agdl_warp(s, out, minX, minY, maxX, maxY) : 1;
    agdl_close(s);
    free(in);
    free(out);
    free(srs);
    return result;
}

JNIEXPORT jint JNICALL Java_com_miberen_mapapp_AGDL_setEnv(JNIEnv *env, jobject self, jstring key, jstring value) {
    char *k = agdl_jstr(env, key), *v = agdl_jstr(env, value);
    agdl_set_env(k, v);
    free(k);
    free(v);
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_miberen_mapapp_AGDL_getInfo(JNIEnv *env, jobject self, jstring inFile) {
    char *in = agdl_jstr(env, inFile);
    jstring result = agdl_jresult(env, agdl_info_json(in));
    free(in);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_miberen_mapapp_AGDL_getSRSInfo(JNIEnv *env, jobject self, jstring inFile) {
    char *in = agdl_jstr(env, inFile);
    jstring result = agdl_jresult(env, agdl_srs_json(in));
    free(in);
    return result;
}
