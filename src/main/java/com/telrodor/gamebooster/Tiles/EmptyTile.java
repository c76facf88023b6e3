/*
 * Declares an empty tile class with no fields or methods.
 */
package com.telrodor.gamebooster.Tiles;

public class EmptyTile {
}
