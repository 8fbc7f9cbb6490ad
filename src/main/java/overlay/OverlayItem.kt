package overlay

/**
 * An overlay layer listed with a layer: its label (string resource) and its kind ([layers.LayerKinds]).
 */
class OverlayItem(val id: Int, val kind: Int)
