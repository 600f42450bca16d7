/*
 * Declares an empty final class with no fields or methods.
 */
package com.quavatro.core.logic.room;

public final class RoomPlaceholder {
}
