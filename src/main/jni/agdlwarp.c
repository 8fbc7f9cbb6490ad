/* JNI side of com.miberen.mapapp.AGDLWarpFactory (library agdlwarp): warp instances, each holding
 * its opened source, used by one Java thread. */
#include "agdl_common.h"

#include <stdint.h>
#include <stdlib.h>

JNIEXPORT jint JNI_OnLoad(JavaVM *vm, void *reserved) {
    GDALAllRegister();
    return JNI_VERSION_1_6;
}

JNIEXPORT void JNICALL Java_com_miberen_mapapp_AGDLWarpFactory_initGDAL(JNIEnv *env, jobject self,
        jstring gdalDataDir, jstring projDataDir, jstring wmsCacheDir) {
    const char *keys[] = {"GDAL_DATA", "PROJ_LIB", "GDAL_DEFAULT_WMS_CACHE_PATH"};
    jstring values[] = {gdalDataDir, projDataDir, wmsCacheDir};
    for (int i = 0; i < 3; i++) {
        char *v = agdl_jstr(env, values[i]);
        agdl_set_env(keys[i], v);
        free(v);
    }
}

JNIEXPORT jlong JNICALL Java_com_miberen_mapapp_AGDLWarpFactory_newWarpInstance(JNIEnv *env, jobject self,
        jstring inFile, jstring sourceSRS, jint tileSize) {
    char *in = agdl_jstr(env, inFile), *srs = agdl_jstr(env, sourceSRS);
    AgdlSource *s = agdl_open(in, srs, tileSize);
    free(in);
    free(srs);
    return (jlong) (intptr_t) s;
}

JNIEXPORT void JNICALL Java_com_miberen_mapapp_AGDLWarpFactory_releaseWarpInstance(JNIEnv *env, jobject self,
        jlong instancePtr) {
    agdl_close((AgdlSource *) (intptr_t) instancePtr);
}

JNIEXPORT jint JNICALL Java_com_miberen_mapapp_AGDLWarpFactory_warp(JNIEnv *env, jobject self, jlong instancePtr,
        jstring outFile, jdouble minX, jdouble minY, jdouble maxX, jdouble maxY) {
    AgdlSource *s = (AgdlSource *) (intptr_t) instancePtr;
    if (s == NULL) return 1;
    char *out = agdl_jstr(env, outFile);
    int result = agdl_warp(s, out, minX, minY, maxX, maxY);
    free(out);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_miberen_mapapp_AGDLWarpFactory_getSourceInfo(JNIEnv *env, jobject self,
        jstring inFile) {
    char *in = agdl_jstr(env, inFile);
    jstring result = agdl_jresult(env, agdl_info_json(in));
    free(in);
    return result;
}
