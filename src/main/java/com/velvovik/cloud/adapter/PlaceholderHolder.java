/*
 * Empty package-private class that declares no fields or methods.
 */
package com.velvovik.cloud.adapter;

class PlaceholderHolder {
}
