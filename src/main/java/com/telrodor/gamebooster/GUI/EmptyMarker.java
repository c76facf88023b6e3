/*
 * Empty interface with no members, usable only as a type tag.
 */
package com.telrodor.gamebooster.GUI;

public interface EmptyMarker {

}
