/*
 * Converts coordinates between reference systems with proj4j and looks up entries in proj4j's
 * bundled EPSG text file. Parsed systems are cached per spec string and registry entries per code,
 * in companion maps that every instance shares.
 */
package com.miberen.mapapp

import android.content.Context
import org.locationtech.proj4j.CRSFactory
import org.locationtech.proj4j.CoordinateReferenceSystem
import org.locationtech.proj4j.CoordinateTransformFactory
import org.locationtech.proj4j.ProjCoordinate
import java.util.Properties
import java.util.concurrent.ConcurrentHashMap

/**
 * PROJ transforms. The native PROJ of the GDAL libraries is not available yet; this reaches PROJ
 * through proj4j, its Java port, with its EPSG registry.
 */
class ProjUtilGDAL(ctx: Context) {

    /**
     * Transforms x/y between two systems given as "EPSG:n" (any case) or as PROJ parameters
     * ("+proj=..."). Returns null when a system is missing; an unknown one throws.
     */
    fun transform(fromSpec: String?, toSpec: String?, x: Double, y: Double): DoubleArray? {
        if (fromSpec == null || toSpec == null) return null
        val result = ProjCoordinate()
        // A new transform is built on each call from the two cached systems, and result receives
        // the converted x and y.
        transforms.createTransform(crs(fromSpec), crs(toSpec)).transform(ProjCoordinate(x, y), result)
        return doubleArrayOf(result.x, result.y)
    }

    fun version(): String {
        val props = Properties()
        // Reads the version property from the Maven metadata bundled in the proj4j jar.
        CRSFactory::class.java.getResourceAsStream("/META-INF/maven/org.locationtech.proj4j/proj4j/pom.properties")!!.use { props.load(it) }
        return "proj4j " + props.getProperty("version")
    }

    /**
     * The entry of proj4j's EPSG registry for the code: its name (the comment line above it) and
     * its PROJ parameters; null if unknown.
     */
    fun registryEntry(srid: Int): Pair<String, String>? = entries.getOrPut(srid) {
        // The closing bracket in the key keeps code 4326 from matching a line for 43260.
        val key = "<$srid>"
        CRSFactory::class.java.getResourceAsStream("/proj4/nad/epsg")!!.bufferedReader().useLines { lines ->
            var comment = ""
            for (line in lines) {
                // Remembers the latest comment line, so it is returned as the name of the entry
                // that follows it.
                if (line.startsWith("#")) comment = line.substring(1).trim()
                else if (line.startsWith(key)) return@getOrPut Pair(comment, line.substring(key.length).trim())
            }
        }
        // Unknown codes are cached as empty pairs, so the file is scanned only once per code;
        // takeIf then turns them into null.
        Pair("", "")
    }.takeIf { it.second.isNotEmpty() }

    private fun crs(spec: String): CoordinateReferenceSystem = systems.getOrPut(spec) {
        // A spec that starts with '+' after leading blanks is read as PROJ parameters; anything
        // else is a name, uppercased so that 'epsg:4326' also resolves.
        if (spec.trimStart().startsWith("+")) factory.createFromParameters(null, spec)
        else factory.createFromName(spec.uppercase())
    }

    /**
     * The caches live in the companion, so all instances share the parsed systems and registry
     * entries.
     */
    private companion object {
        val factory = CRSFactory()
        val transforms = CoordinateTransformFactory()
        val systems = ConcurrentHashMap<String, CoordinateReferenceSystem>()
        val entries = ConcurrentHashMap<Int, Pair<String, String>>()
    }
}
