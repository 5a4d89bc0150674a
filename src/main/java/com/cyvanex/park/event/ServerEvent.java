package com.cyvanex.park.event;

/**
 * 服务器事件
 */
public class ServerEvent {
}
