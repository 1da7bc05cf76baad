package com.obvizo.v2.modules.commerce.data.types;

/**
 * What a change of the bag does (named by the commerce stats; its constants come with the bag).
 */
public enum BagActionType {
}
