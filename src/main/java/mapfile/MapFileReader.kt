/*
 * Reads a .map file's bounding box and comment through the mapsforge MapFile and returns them as a
 * MapFileHeader, leaving no file open.
 */
package mapfile

import mapfileinfo.MapFileHeader
import org.mapsforge.map.reader.MapFile
import java.io.File

/**
 * Reads a Mapsforge .map file through the mapsforge map reader.
 */
class MapFileReader(private val file: File) {

    /**
     * Opens the file, reads its header and closes it again.
     *
     * @throws org.mapsforge.map.reader.header.MapFileException if the file is no valid map file
     */
    fun readHeader(): MapFileHeader {
        // If the constructor throws, nothing has been opened, so it stays outside the try.
        val mapFile = MapFile(file)
        try {
            val info = mapFile.mapFileInfo
            return MapFileHeader(info.boundingBox, info.comment)
        } finally {
            // Runs even when reading the info throws.
            mapFile.close()
        }
    }
}
