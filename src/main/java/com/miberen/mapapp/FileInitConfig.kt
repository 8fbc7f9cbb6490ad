package com.miberen.mapapp

/**
 * The settings of a layer rendered from a local map file: [extraJson] carries what its map info
 * found, e.g. {"s_srs": "...", "nRGBExpand": 3}.
 */
class FileInitConfig(label: String?, cachePath: String?, val extraJson: String?) :
    TiledMapLayer.InitConfig(null, label, cachePath, ".png", 0, 21, 256, true, true)
