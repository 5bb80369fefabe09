package com.velvovik.library.data;

/**
 * Package-private, so only classes in com.velvovik.library.data can use these values.
 */
enum FilterOperator {
    EQ, GT, IT, IN, BETWEEN, TEXT, LIKE, PREFIX
}
