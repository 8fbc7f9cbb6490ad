/*
 * Registers which map layers and overlays exist. It does so as two arrays of classes and three
 * lists of class names, all built once when the class loads. All data is static; the single
 * INSTANCE, with its private constructor, only gives callers an object to call the getters on.
 * Each getter returns the shared object itself, with no copy. The class arrays and name lists are
 * kept separately and do not mirror each other in membership or order.
 */
package com.miberen.mapapp;

import com.miberen.mapapp.layers.BritishColumbiaTopoMapLayer;
import com.miberen.mapapp.layers.CanadaBCRoadMapLayer;
import com.miberen.mapapp.layers.CanadaBasemap3857WMTSMapLayer;
import com.miberen.mapapp.layers.CanadaBasemapMapLayer;
import com.miberen.mapapp.layers.ENCNauticalChartsMapLayer;
import com.miberen.mapapp.layers.HRDEMAspectMapLayer;
import com.miberen.mapapp.layers.HRDEMDSMMapLayer;
import com.miberen.mapapp.layers.HRDEMDTMMapLayer;
import com.miberen.mapapp.layers.HRDEMSlopeMapLayer;
import com.miberen.mapapp.layers.NovaScotiaHillshadingMapLayer;
import com.miberen.mapapp.layers.NovaScotiaOrthophotosMapLayer;
import com.miberen.mapapp.layers.OntarioLioTopoMapLayer;
import com.miberen.mapapp.layers.QuebecTopoMapLayer;
import com.miberen.mapapp.layers.SaskatchewanMapLayer;
import com.miberen.mapapp.overlays.CBMTLabelsOverlay;
import com.miberen.mapapp.overlays.CanVecElevationOverlay;
import com.miberen.mapapp.overlays.CanVecHydroOverlay;
import com.miberen.mapapp.overlays.CanVecLandFeaturesOverlay;
import com.miberen.mapapp.overlays.CanVecManMadeFeaturesOverlay;
import com.miberen.mapapp.overlays.CanVecResourceMgmtOverlay;
import com.miberen.mapapp.overlays.CanVecToponymicOverlay;
import com.miberen.mapapp.overlays.CanVecTransportFeaturesOverlay;
import com.miberen.mapapp.overlays.NationalHydroNetworkOverlay;
import com.miberen.mapapp.overlays.NovaScotiaRoadsOverlay;
import com.miberen.mapapp.overlays.YukonTransportationOverlay;

import util.ListUtils;

import java.util.List;

public final class LayerRegistry {
    public static final LayerRegistry INSTANCE = new LayerRegistry();
    /**
     * Mixes base maps with elevation layers. The five DEM classes from demLayerNames sit here
     * among the entries between CanTopoTileCacheInfo and OntarioLioTopoMapLayer. The entries from
     * AtlTileCacheInfo.AtlOSMMapnikTileCacheInfo onward have no name in mapLayerNames.
     */
    private static final Class[] mapLayerClasses = new Class[]{CanadaBasemap3857WMTSMapLayer.class, CanMatrixTileCacheInfo.class, AtlTileCacheInfo.OpenTopoMapsTileCacheInfo.class, AtlTileCacheInfo.OutdoorsTCInfo.class, ToporamaTileCacheInfo.class, ToporamaFrTileCacheInfo.class, CanTopoTileCacheInfo.class, CanadaDEMMapLayer.class, ENCNauticalChartsMapLayer.class, HRDEMDSMMapLayer.class, HRDEMDTMMapLayer.class, HRDEMSlopeMapLayer.class, HRDEMAspectMapLayer.class, OntarioLioTopoMapLayer.class, QuebecTopoMapLayer.class, SaskatchewanMapLayer.class, NovaScotiaOrthophotosMapLayer.class, NovaScotiaHillshadingMapLayer.class, BritishColumbiaTopoMapLayer.class, CanadaBCRoadMapLayer.class, AtlTileCacheInfo.AtlOSMMapnikTileCacheInfo.class, AtlTileCacheInfo.OCMTCInfo.class, AtlTileCacheInfo.LandscapeTCInfo.class, AtlEarthAtNightTileCacheInfo.class, AtlBingTileCacheInfo.BRoadTC.class, AtlBingTileCacheInfo.BAerialTC.class, AtlGoogleTileCacheInfo.GRoadTC.class, AtlGoogleTileCacheInfo.GTerrTC.class, AtlGoogleTileCacheInfo.GSatTC.class};
    /**
     * Holds fourteen overlay classes; only the three nested AtlTileCacheInfo overlays at the end
     * also appear in overlayNames.
     */
    private static final Class[] overlayClasses = new Class[]{CBMTLabelsOverlay.class, NationalHydroNetworkOverlay.class, NovaScotiaRoadsOverlay.class, YukonTransportationOverlay.class, CanVecTransportFeaturesOverlay.class, CanVecElevationOverlay.class, CanVecHydroOverlay.class, CanVecLandFeaturesOverlay.class, CanVecManMadeFeaturesOverlay.class, CanVecResourceMgmtOverlay.class, CanVecToponymicOverlay.class, AtlTileCacheInfo.AtlHillshadingOverlay.class, AtlTileCacheInfo.AtlContourLinesOverlay.class, AtlTileCacheInfo.AtlOpenSeaMapTiledOverlayCacheInfo.class};
    /**
     * Class.getName yields binary names, so nested classes appear with a dollar sign, as in
     * com.miberen.mapapp.AtlTileCacheInfo$OutdoorsTCInfo; a stored name matches only in that form.
     * CanadaBasemapMapLayer is listed here although it is absent from mapLayerClasses.
     */
    private static final List mapLayerNames = ListUtils.asList(new String[]{CanadaBasemap3857WMTSMapLayer.class.getName(), AtlTileCacheInfo.OpenTopoMapsTileCacheInfo.class.getName(), AtlTileCacheInfo.OutdoorsTCInfo.class.getName(), CanMatrixTileCacheInfo.class.getName(), CanTopoTileCacheInfo.class.getName(), CanadaBasemapMapLayer.class.getName(), ToporamaTileCacheInfo.class.getName(), ToporamaFrTileCacheInfo.class.getName(), ENCNauticalChartsMapLayer.class.getName(), BritishColumbiaTopoMapLayer.class.getName(), CanadaBCRoadMapLayer.class.getName(), OntarioLioTopoMapLayer.class.getName(), QuebecTopoMapLayer.class.getName(), SaskatchewanMapLayer.class.getName(), NovaScotiaOrthophotosMapLayer.class.getName(), NovaScotiaHillshadingMapLayer.class.getName()});
    /**
     * Keeps elevation layers apart from mapLayerNames: each of these five names is in this list
     * and not in that one.
     */
    private static final List demLayerNames = ListUtils.asList(new String[]{CanadaDEMMapLayer.class.getName(), HRDEMDTMMapLayer.class.getName(), HRDEMDSMMapLayer.class.getName(), HRDEMSlopeMapLayer.class.getName(), HRDEMAspectMapLayer.class.getName()});
    private static final List overlayNames = ListUtils.asList(new String[]{AtlTileCacheInfo.AtlHillshadingOverlay.class.getName(), AtlTileCacheInfo.AtlContourLinesOverlay.class.getName(), AtlTileCacheInfo.AtlOpenSeaMapTiledOverlayCacheInfo.class.getName()});

    public final List getMapLayerNames() {
        return mapLayerNames;
    }

    public final List getDemLayerNames() {
        return demLayerNames;
    }

    /**
     * Returns the static array itself, so a write into the result changes what every later caller
     * receives.
     */
    public final Class[] getMapLayerClasses() {
        return mapLayerClasses;
    }

    public final Class[] getOverlayClasses() {
        return overlayClasses;
    }

    public final List getOverlayNames() {
        return overlayNames;
    }

    private LayerRegistry() {
    }
}
