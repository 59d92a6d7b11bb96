/*
 * Adds no members; it only gives Item a distinct subtype.
 */
package cn.jalvetix.hotelfinder.model.item;

public class RoomItem extends Item {
}
