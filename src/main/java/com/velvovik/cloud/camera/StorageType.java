package com.velvovik.cloud.camera;

/**
 * Where images are looked up and stored.
 */
enum StorageType
{
    EXTERNAL
}
