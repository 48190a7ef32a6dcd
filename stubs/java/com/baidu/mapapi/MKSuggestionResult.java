/*
 * Stand-in for the Baidu map SDK's search suggestion result (com.baidu.mapapi.MKSuggestionResult). It appears only in
 * MKSearchListener's signatures; MKSearch never gives one.
 */
package com.baidu.mapapi;

public class MKSuggestionResult {
}
