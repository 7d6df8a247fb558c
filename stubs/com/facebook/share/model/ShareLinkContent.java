package com.facebook.share.model;

/** Stand-in for shared link content. */
public class ShareLinkContent {
}
