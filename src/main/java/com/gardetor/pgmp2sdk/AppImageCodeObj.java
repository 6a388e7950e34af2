package com.gardetor.pgmp2sdk;

/**
 * Holder kept by the web screens for their button images; the images themselves are given inline.
 */
public class AppImageCodeObj {
}
