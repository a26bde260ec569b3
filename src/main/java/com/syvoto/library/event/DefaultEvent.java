/*
 * Event type with no fields, so its class alone identifies it.
 */
package com.syvoto.library.event;

public class DefaultEvent {

    /**
     * 该事件没有数据
     */
}
