package com.billing;

/**
 * An item handed to startTransaction; the purchase modules read nothing from it.
 */
public class PurchaseItem {

}
