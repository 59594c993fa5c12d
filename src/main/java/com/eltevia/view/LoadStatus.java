/*
 * Lists the stages a load can be in, from not started to done.
 */
package com.eltevia.view;

/** Where an image view's load stands. */
public enum LoadStatus {
    INIT, LOADING, CANCELED, FAILED, FINISHED
}
