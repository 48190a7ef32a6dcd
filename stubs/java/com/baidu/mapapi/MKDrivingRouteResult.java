/*
 * Stand-in for the Baidu map SDK's driving route result (com.baidu.mapapi.MKDrivingRouteResult). It appears only in
 * MKSearchListener's signatures; MKSearch never gives one.
 */
package com.baidu.mapapi;

public class MKDrivingRouteResult {
}
