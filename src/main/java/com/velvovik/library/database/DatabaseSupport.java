/*
 * Empty public class with no fields or methods.
 */
package com.velvovik.library.database;

public class DatabaseSupport {
}
