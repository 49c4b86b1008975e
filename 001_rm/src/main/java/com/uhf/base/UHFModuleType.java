/*
 * Keys UHFManager's cache; GX_MODULE takes the factory's default branch.
 */
package com.uhf.base;

public enum UHFModuleType {
    UM_MODULE,
    SLR_MODULE,
    GX_MODULE
}
