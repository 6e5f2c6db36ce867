/*
 * Stand-in for the sharing SDK's database error; the AddThis stand-in keeps no database and never
 * throws it.
 */
package com.garrovio.error;

public class ATDatabaseException extends Exception {
}
