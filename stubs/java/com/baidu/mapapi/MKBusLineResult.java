/*
 * Stand-in for the Baidu map SDK's bus line result (com.baidu.mapapi.MKBusLineResult). It appears only in
 * MKSearchListener's signatures; MKSearch never gives one.
 */
package com.baidu.mapapi;

public class MKBusLineResult {
}
