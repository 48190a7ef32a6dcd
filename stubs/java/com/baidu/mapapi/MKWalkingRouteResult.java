/*
 * Stand-in for the Baidu map SDK's walking route result (com.baidu.mapapi.MKWalkingRouteResult). It appears only in
 * MKSearchListener's signatures; MKSearch never gives one.
 */
package com.baidu.mapapi;

public class MKWalkingRouteResult {
}
