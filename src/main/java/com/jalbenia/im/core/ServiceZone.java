/*
 * Lists four service zones: automatic, production, development and stage.
 */
package com.jalbenia.im.core;

public enum ServiceZone {

    AUTOMATIC,

    PRODUCTION,

    DEVELOPMENT,

    STAGE
}
