/* See agdl_common.h. */
#include "agdl_common.h"

#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include <cpl_conv.h>
#include <cpl_error.h>
#include <gdal_utils.h>
#include <ogr_srs_api.h>

typedef struct { char *s; size_t n, cap; } Buf;

static void put(Buf *b, const char *fmt, ...) {
    va_list ap;
    va_start(ap, fmt);
    int len = vsnprintf(NULL, 0, fmt, ap);
    va_end(ap);
    if (b->n + len + 1 > b->cap) {
        b->cap = (b->n + len + 1) * 2;
        b->s = realloc(b->s, b->cap);
    }
    va_start(ap, fmt);
    vsnprintf(b->s + b->n, len + 1, fmt, ap);
    va_end(ap);
    b->n += len;
}

/* A JSON string literal. */
static void put_str(Buf *b, const char *s) {
    put(b, "\"");
    for (; s && *s; s++) {
        if (*s == '"' || *s == '\\') put(b, "\\%c", *s);
        else if ((unsigned char) *s < 0x20) put(b, "\\u%04x", *s);
        else put(b, "%c", *s);
    }
    put(b, "\"");
}

static char *error_json(const char *fallback) {
    const char *msg = CPLGetLastErrorMsg();
    Buf b = {0};
    put(&b, "{\"error\":");
    put_str(&b, msg && *msg ? msg : fallback);
    put(&b, "}");
    return b.s;
}

static void put_corners(Buf *b, const char *key, const double *x, const double *y) {
    static const char *names[] = {"ul", "ll", "ur", "lr"};
    put(b, ",\"%s\":{", key);
    for (int i = 0; i < 4; i++) put(b, "%s\"%s\":[%.10g,%.10g]", i ? "," : "", names[i], x[i], y[i]);
    put(b, "}");
}

char *agdl_info_json(const char *path) {
    CPLErrorReset();
    GDALDatasetH ds = GDALOpen(path, GA_ReadOnly);
    if (ds == NULL) return error_json("Could not open file");

    int w = GDALGetRasterXSize(ds), h = GDALGetRasterYSize(ds);
    Buf b = {0};
    put(&b, "{\"size\":[%d,%d],\"bands\":[", w, h);
    for (int i = 1; i <= GDALGetRasterCount(ds); i++) {
        GDALRasterBandH band = GDALGetRasterBand(ds, i);
        char text[160];
        snprintf(text, sizeof text, "Band %d Type=%s, ColorInterp=%s", i,
                 GDALGetDataTypeName(GDALGetRasterDataType(band)),
                 GDALGetColorInterpretationName(GDALGetRasterColorInterpretation(band)));
        if (i > 1) put(&b, ",");
        put_str(&b, text);
    }
    put(&b, "]");

    double gt[6];
    if (GDALGetGeoTransform(ds, gt) == CE_None) {
        const double px[] = {0, 0, w, w}, py[] = {0, h, 0, h};
        double x[4], y[4];
        for (int i = 0; i < 4; i++) {
            x[i] = gt[0] + px[i] * gt[1] + py[i] * gt[2];
            y[i] = gt[3] + px[i] * gt[4] + py[i] * gt[5];
        }
        put_corners(&b, "corners", x, y);

        OGRSpatialReferenceH srs = GDALGetSpatialRef(ds);
        char *proj4 = NULL;
        if (srs != NULL && OSRExportToProj4(srs, &proj4) == OGRERR_NONE) {
            put(&b, ",\"s_srs\":");
            put_str(&b, proj4);
            OGRSpatialReferenceH wgs84 = OSRNewSpatialReference(NULL);
            OSRImportFromEPSG(wgs84, 4326);
            OSRSetAxisMappingStrategy(wgs84, OAMS_TRADITIONAL_GIS_ORDER);
            OGRCoordinateTransformationH ct = OCTNewCoordinateTransformation(srs, wgs84);
            if (ct != NULL && OCTTransform(ct, 4, x, y, NULL)) put_corners(&b, "cornersLatLon", x, y);
            if (ct != NULL) OCTDestroyCoordinateTransformation(ct);
            OSRDestroySpatialReference(wgs84);
        }
        CPLFree(proj4);
    }
    put(&b, "}");
    GDALClose(ds);
    return b.s;
}

char *agdl_srs_json(const char *path) {
    CPLErrorReset();
    OGRSpatialReferenceH srs = OSRNewSpatialReference(NULL);
    char *proj4 = NULL;
    char *result;
    if (OSRSetFromUserInput(srs, path) == OGRERR_NONE && OSRExportToProj4(srs, &proj4) == OGRERR_NONE) {
        Buf b = {0};
        put(&b, "{\"proj4\":");
        put_str(&b, proj4);
        put(&b, "}");
        result = b.s;
    } else {
        result = error_json("Unknown spatial reference");
    }
    CPLFree(proj4);
    OSRDestroySpatialReference(srs);
    return result;
}

AgdlSource *agdl_open(const char *path, const char *srs, int tileSize) {
    GDALDatasetH ds = GDALOpen(path, GA_ReadOnly);
    if (ds == NULL) return NULL;
    AgdlSource *s = calloc(1, sizeof *s);
    s->src = ds;
    s->srs = srs ? strdup(srs) : NULL;
    s->tileSize = tileSize;
    if (GDALGetRasterCount(ds) > 0 && GDALGetRasterColorTable(GDALGetRasterBand(ds, 1)) != NULL) {
        char *args[] = {"-of", "VRT", "-expand", "rgba", NULL};
        GDALTranslateOptions *o = GDALTranslateOptionsNew(args, NULL);
        s->rgba = GDALTranslate("", ds, o, NULL);
        GDALTranslateOptionsFree(o);
    }
    return s;
}

void agdl_close(AgdlSource *s) {
    if (s == NULL) return;
    if (s->rgba != NULL) GDALClose(s->rgba);
    GDALClose(s->src);
    free(s->srs);
    free(s);
}

int agdl_warp(AgdlSource *s, const char *outFile, double minX, double minY, double maxX, double maxY) {
    char te[4][32], ts[16];
    const double v[] = {minX, minY, maxX, maxY};
    for (int i = 0; i < 4; i++) snprintf(te[i], sizeof te[i], "%.10f", v[i]);
    snprintf(ts, sizeof ts, "%d", s->tileSize);
    char *args[] = {"-of", "MEM", "-t_srs", "EPSG:3857", "-te", te[0], te[1], te[2], te[3],
                    "-ts", ts, ts, "-dstalpha", s->srs ? "-s_srs" : NULL, s->srs, NULL};
    GDALWarpAppOptions *o = GDALWarpAppOptionsNew(args, NULL);
    GDALDatasetH src = s->rgba ? s->rgba : s->src;
    int usageError = 0;
    GDALDatasetH mem = GDALWarp("", NULL, 1, &src, o, &usageError);
    GDALWarpAppOptionsFree(o);
    if (mem == NULL) return 1;
    GDALDatasetH out = GDALCreateCopy(GDALGetDriverByName("PNG"), outFile, mem, FALSE, NULL, NULL, NULL);
    GDALClose(mem);
    if (out == NULL) return 1;
    GDALClose(out);
    return 0;
}

void agdl_set_env(const char *key, const char *value) {
    setenv(key, value, 1);
    CPLSetConfigOption(key, value);
    if (strcmp(key, "PROJ_LIB") == 0) {
        const char *paths[] = {value, NULL};
        OSRSetPROJSearchPaths(paths);
    }
}

char *agdl_jstr(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(utf);
    (*env)->ReleaseStringUTFChars(env, s, utf);
    return copy;
}

jstring agdl_jresult(JNIEnv *env, char *text) {
    jstring result = (*env)->NewStringUTF(env, text);
    free(text);
    return result;
}
