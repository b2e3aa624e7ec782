package com.zenrinex.darttaxi.rider.listing;

/**
 * A row of the pickup list. Only used as the element type of a list that nothing fills.
 */
public class ListItem {
}
