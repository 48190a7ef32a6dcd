/*
 * Stand-in for the Baidu map SDK's point-of-interest search result (com.baidu.mapapi.MKPoiResult). It appears only in
 * MKSearchListener's signatures; MKSearch never gives one.
 */
package com.baidu.mapapi;

public class MKPoiResult {
}
