package com.facebook;

/** Stands in for the Facebook SDK's GraphResponse (not rebuilt); no member is called. */
public class GraphResponse {
    GraphResponse() {
    }
}
