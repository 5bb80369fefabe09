/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.velvovik.cloud.views;

class EmptyMarker
{
}
