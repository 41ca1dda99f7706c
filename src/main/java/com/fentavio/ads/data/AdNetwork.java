package com.fentavio.ads.data;

/**
 * Ad networks the server may name in its network order.
 */
public enum AdNetwork {
    /**
     * The only value. Conf's networkOrder lists entries of this type.
     */
    FENTAVIO
}
