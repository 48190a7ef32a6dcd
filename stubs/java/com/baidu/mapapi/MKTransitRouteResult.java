/*
 * Stand-in for the Baidu map SDK's transit route result (com.baidu.mapapi.MKTransitRouteResult). It appears only in
 * MKSearchListener's signatures; MKSearch never gives one.
 */
package com.baidu.mapapi;

public class MKTransitRouteResult {
}
