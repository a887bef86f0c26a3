/*
 * Fixed integer ids for the bound layouts' variables. DataBinderMapper's sKeys holds the same
 * names at the same indices.
 */
package fr.elrilor.kliner;

/**
 * Ids of the variables the bound layouts declare, as the data binding compiler numbers them:
 * _all first, then the variable names in alphabetical order.
 */
public class BR {
    public static final int _all = 0;
    public static final int card = 1;
    public static final int mission = 2;
    public static final int user = 3;
}
