package pt.android.fcporto.models;

/**
 * Answer to a store order; the app reads none of it.
 */
public class Order {
}
