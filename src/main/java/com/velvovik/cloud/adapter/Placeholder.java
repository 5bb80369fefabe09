/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.velvovik.cloud.adapter;

class Placeholder {
}
