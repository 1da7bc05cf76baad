package com.obvizo.v2.core.data.commerce.models;

/**
 * One line of a {@link GBBag}: a product variant and its quantity (named by the commerce stats;
 * its members come with the bag).
 */
public class GBBagVariant {
}
