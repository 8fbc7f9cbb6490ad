/*
 * Shared part of the app's JNI libraries agdl (AGDL) and agdlwarp (AGDLWarpFactory): raster info
 * as JSON and the warp of a raster into an EPSG:3857 PNG tile, on the GDAL C API.
 */
#ifndef AGDL_COMMON_H
#define AGDL_COMMON_H

#include <jni.h>
#include <gdal.h>

/** A raster opened for warping; paletted rasters are expanded to RGBA through an in-memory VRT. */
typedef struct {
    GDALDatasetH src;
    GDALDatasetH rgba;
    char *srs;
    int tileSize;
} AgdlSource;

/** Info of the raster at path as a JSON text (malloc'd): size, bands, s_srs (PROJ.4), corners
 *  and cornersLatLon ([x, y] and [lon, lat] of ul, ll, ur, lr), or {"error": message}. */
char *agdl_info_json(const char *path);

/** The SRS of a file (e.g. a .prj) as {"proj4": text} or {"error": message} (malloc'd). */
char *agdl_srs_json(const char *path);

/** Opens path for warping; NULL when GDAL can't open it. */
AgdlSource *agdl_open(const char *path, const char *srs, int tileSize);

void agdl_close(AgdlSource *s);

/** Warps the source into an EPSG:3857 box as a tileSize PNG with alpha; 0 on success. */
int agdl_warp(AgdlSource *s, const char *outFile, double minX, double minY, double maxX, double maxY);

/** Points GDAL and PROJ at their data (and sets the environment variable key). */
void agdl_set_env(const char *key, const char *value);

/** Java string helpers: a UTF-8 copy (malloc'd, NULL for null) and a Java string that frees text. */
char *agdl_jstr(JNIEnv *env, jstring s);
jstring agdl_jresult(JNIEnv *env, char *text);

#endif
