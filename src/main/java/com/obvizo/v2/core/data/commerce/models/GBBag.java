package com.obvizo.v2.core.data.commerce.models;

/**
 * Shopping bag of the current user (named by the commerce stats; its members come with the bag).
 */
public class GBBag {
}
