package app.vin;

/**
 * Marker type for VIN decoders; it declares no methods, so callers need the concrete class to
 * decode.
 */
public interface VinLookup {}
