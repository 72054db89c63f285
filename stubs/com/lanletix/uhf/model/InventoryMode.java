package com.lanletix.uhf.model;

/** Stand-in for the vendor SDK's inventory modes, by the names that UhfCatalog lists. */
public enum InventoryMode {
    NORMAL, SINGLE_TAG, MULTI_TAG_FAST, MULTI_TAG_HANDHELD, MULTI_TAG_INTELLIGENCE, MULTI_TAG_TEST,
    E7_NEW_FAST, E7_SMART, E7_READ_STOP, EVENT_MODE
}
