package pt.android.fcporto.models;

/**
 * Kind of a failed request, as sorted by TargaryanCallback.
 */
public enum ErrorType {
    UNAUTHORIZED,
    CLIENT_SIDE,
    SERVER_SIDE,
    NETWORK,
    GENERIC
}
