/*
 * Empty view holder type with no fields, in the adapter package.
 */
package com.velvovik.library.adapter;

class EmptyHolder {
}
