/*
 * Declares an empty package-private class with no members.
 */
package com.velvovik.cloud.adapter;

class FileListSpareHolder {
}
